/*
 * Maps the names the screens use onto resource objects, so a screen's name and the resource key
 * can differ: icon_flag_triangular reads ic_flag_triangular. Every accessor is a getter that
 * forwards to a holder's property, so nothing here builds a resource except sadEmoji.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package dorderio.multiplatform.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

// Written in place of the accessors that the Compose resources Gradle plugin generates: the holder
// objects the screens name, and one extension property per resource they read. The resources are
// the objects CommonMainString0/CommonMainString1 and CommonMainDrawable0 build; their files lie on
// the class path (src/main/resources), where the library's resource reader finds them.

internal object Res {
  /**
   * The four nested objects hold no members and serve only as receivers, so
   * Res.string.report_result and Res.StringResources.upload_title resolve to the extensions below.
   * Res.StringResources is a different object from the top-level StringResources further down.
   */
  object string

  object drawable

  object Drawables

  object StringResources
}

internal val Res.string.report_result: StringResource
  get() = CommonMainString0.report_result

internal val Res.drawable.icon_flag_triangular: DrawableResource
  get() = CommonMainDrawable0.ic_flag_triangular

internal val Res.Drawables.iconCloseOf: DrawableResource
  get() = CommonMainDrawable0.ic_close

internal val Res.Drawables.add: DrawableResource
  get() = CommonMainDrawable0.ic_add

internal val Res.Drawables.icon_spark_small: DrawableResource
  get() = CommonMainDrawable0.ic_spark_small

/**
 * Reads the private lazy value below rather than a holder object.
 */
internal val Res.Drawables.sad_emoji: DrawableResource
  get() = sadEmoji

private val sadEmoji: DrawableResource by lazy {
  // A drawable is a file of its own, so offset and size are both -1, which the reader takes as the
  // whole file rather than a slice as with the strings. The empty qualifier set lets this one file
  // serve any density or theme.
  DrawableResource("drawable:sad_emoji", setOf(ResourceItem(setOf(), "drawable/sad_emoji.xml", -1, -1)))
}

internal val Res.StringResources.ai_logo_headline: StringResource get() = CommonMainString1.ai_logo_headline
internal val Res.StringResources.ai_logo_placeholder: StringResource get() = CommonMainString1.ai_logo_placeholder
internal val Res.StringResources.ai_logo_title: StringResource get() = CommonMainString1.ai_logo_title
internal val Res.StringResources.brand_placeholder: StringResource get() = CommonMainString1.brand_placeholder
internal val Res.StringResources.brand_title: StringResource get() = CommonMainString1.brand_title
internal val Res.StringResources.custom_subtitle: StringResource get() = CommonMainString1.custom_subtitle
internal val Res.StringResources.custom_title: StringResource get() = CommonMainString1.custom_title
internal val Res.StringResources.prompt_placeholder: StringResource get() = CommonMainString1.prompt_placeholder
internal val Res.StringResources.prompt_title: StringResource get() = CommonMainString1.prompt_title
internal val Res.StringResources.submit_button_text: StringResource get() = CommonMainString1.submit_button_text
internal val Res.StringResources.upload_description: StringResource get() = CommonMainString1.upload_description
internal val Res.StringResources.upload_title: StringResource get() = CommonMainString1.upload_title

/**
 * The strings the image and logo screens read by function (and create_new by property).
 */
internal object StringResources {
  /**
   * inputTitle and whatImageShouldICreateQ return the same resource, as do mainTitle and useAi.
   * Changing one mapping leaves its twin as it was.
   */
  fun inputTitle(): StringResource = CommonMainString0.what_image_should_i_create_q
  fun inputPlaceholder(): StringResource = CommonMainString0.describe_how_you_imagine_your_image_to_be
  fun generateButton(): StringResource = CommonMainString0.generate
  fun mainTitle(): StringResource = CommonMainString0.use_ai
  fun useAi(): StringResource = CommonMainString0.use_ai
  fun vintage(): StringResource = CommonMainString0.vintage
  fun weCouldNotProcessYourRequestAtThisTime(): StringResource = CommonMainString0.we_could_not_process_your_request_at_this_time
  fun whatImageShouldICreateQ(): StringResource = CommonMainString0.what_image_should_i_create_q
  val create_new: StringResource get() = CommonMainString1.create_new
}

internal object Drawables {
  val ic_style_placeholder: DrawableResource get() = CommonMainDrawable0.ic_style_placeholder
}
