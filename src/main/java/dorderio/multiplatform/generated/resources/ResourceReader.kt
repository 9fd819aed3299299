package dorderio.multiplatform.generated.resources

import org.jetbrains.compose.resources.c
import org.jetbrains.compose.resources.readResourceBytes

internal object ResourceReader {
  @c
  public fun readText(path: String): String = c(path)

  /**
   * Suspending, so it must be called from a coroutine or another suspend function.
   */
  @c
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes(path)

  public object ImageMarker

  /**
   * Used only as a receiver; the drawable extension properties are declared on this object.
   */
  public object DrawableMarker

  public object FontMarker

  public object StringMarker

  public object FileMarker
}
