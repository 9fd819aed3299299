/*
 * Each call to the lambda compiles a new Regex that captures the single character after @@@.
 */
package com.dorderio.app.fragments.create

private val instance = { Regex("@@@(.)") }
