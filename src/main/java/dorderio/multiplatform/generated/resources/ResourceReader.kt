/*
 * Reads packaged resource files by path. readText blocks its thread on the suspending reader and
 * decodes the bytes as UTF-8, while readBytes suspends. The empty marker objects are receivers for
 * accessor extensions.
 */
package dorderio.multiplatform.generated.resources

import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes

internal object ResourceReader {
  @InternalResourceApi
  public fun readText(path: String): String = runBlocking { readResourceBytes(path) }.decodeToString()

  @InternalResourceApi
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes(path)

  public object ImageMarker

  public object DrawableMarker

  public object FontMarker

  public object StringMarker

  public object FileMarker
}
