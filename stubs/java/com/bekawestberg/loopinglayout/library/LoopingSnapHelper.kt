// Stand-in for LoopingSnapHelper (com.bekawestberg.loopinglayout.library, not served here): hands
// on to RecyclerView's LinearSnapHelper, which snaps the nearest item to the centre.
package com.bekawestberg.loopinglayout.library

import androidx.recyclerview.widget.LinearSnapHelper

class LoopingSnapHelper : LinearSnapHelper()
