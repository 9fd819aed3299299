// Stand-in for LoopingLayoutManager (com.bekawestberg.loopinglayout.library, JitPack only, not
// served here): a plain LinearLayoutManager in the given orientation; the list does not wrap around.
package com.bekawestberg.loopinglayout.library

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class LoopingLayoutManager(context: Context, orientation: Int) : LinearLayoutManager(context, orientation, false)
