package com.dorderio.app.fragments.create
