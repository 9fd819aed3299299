/*
 * Suspend wrapper that calls the Create screen's refreshFromNetwork.
 */
package com.dorderio.app.fragments.create

private suspend fun Create.refreshFromNetworkAction() {
  refreshFromNetwork()
}
