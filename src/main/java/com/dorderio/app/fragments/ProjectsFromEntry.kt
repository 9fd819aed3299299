/*
 * Returns the project list stored as the value of a String-keyed map entry.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Project

private object ProjectsFromEntry : (Map.Entry<String, List<Project>>) -> List<Project> by { it.value }
