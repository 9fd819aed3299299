package com.dorderio.app.fragments
