/*
 * Forwards the caption, link and text unchanged to reauthenticateAndSchedule.
 */
package com.dorderio.app.activity.main

suspend fun SchedulePostActivity.schedulePostWithCaption(caption: String, link: String, text: String) = reauthenticateAndSchedule(caption, link, text)
