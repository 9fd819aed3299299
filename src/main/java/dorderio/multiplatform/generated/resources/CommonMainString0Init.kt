/*
 * Builds the string resources of the shared screens: each is a StringResource whose id is
 * "string:" plus its key and whose only ResourceItem has an empty qualifier set, so that one item
 * is what any locale or configuration gets. Every entry is a slice of the same file: the reader
 * starts at the offset and reads size bytes, so the numbers have to match the file byte for byte.
 * Entries sit back to back in key order, each offset being the previous offset plus its size plus
 * one separator byte. The functions here build a new object on every call, unlike
 * CommonMainString1's properties.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package dorderio.multiplatform.generated.resources

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.ResourceItem

// Initializers of CommonMainString0: each points at its line (offset, size) in values/strings.commonMain.cvr,
// the strings file that the Compose resources library reads ("string|key|base64 text" per line).

internal fun initAddBrandIndustry(): StringResource = StringResource(
    "string:add_brand_industry", "add_brand_industry",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 0, 50),
    )
  )

/**
 * Worked from the entry above: add_brand_industry covers bytes 0 to 49 (size 50), the separator
 * takes byte 50, so this slice starts at 51; the same sum gives 51 + 49 + 1 = 101 for
 * add_company_name below.
 */
internal fun initAddBusinessLogo(): StringResource = StringResource(
    "string:add_business_logo", "add_business_logo",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 51, 49),
    )
  )

internal fun initAddCompanyName(): StringResource = StringResource(
    "string:add_company_name", "add_company_name",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 101, 48),
    )
  )

internal fun initAddLogo(): StringResource = StringResource(
    "string:add_logo", "add_logo",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 150, 28),
    )
  )

/**
 * Sizes count bytes of the whole stored line, key included, not characters of the shown text: 71
 * bytes from 179 cover bytes 179 to 249, the separator sits at 250, and anime starts at 251.
 */
internal fun initAddYourPrimaryLogoColor(): StringResource = StringResource(
    "string:add_your_primary_logo_color", "add_your_primary_logo_color",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 179, 71),
    )
  )

internal fun initAnime(): StringResource = StringResource(
    "string:anime", "anime",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 251, 21),
    )
  )

internal fun initAspectRatio(): StringResource = StringResource(
    "string:aspect_ratio", "aspect_ratio",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 273, 36),
    )
  )

internal fun initBold(): StringResource = StringResource(
    "string:bold", "bold",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 310, 20),
    )
  )

internal fun initCancel(): StringResource = StringResource(
    "string:cancel", "cancel",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 331, 22),
    )
  )

internal fun initCartoon(): StringResource = StringResource(
    "string:cartoon", "cartoon",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 354, 27),
    )
  )

internal fun initChooseAStyle(): StringResource = StringResource(
    "string:choose_a_style", "choose_a_style",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 382, 42),
    )
  )

internal fun initCompanyName(): StringResource = StringResource(
    "string:company_name", "company_name",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 425, 36),
    )
  )

internal fun initCorporate(): StringResource = StringResource(
    "string:corporate", "corporate",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 462, 29),
    )
  )

internal fun initCreating(): StringResource = StringResource(
    "string:creating", "creating",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 492, 28),
    )
  )

internal fun initDecorative(): StringResource = StringResource(
    "string:decorative", "decorative",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 521, 34),
    )
  )

internal fun initDescribeHowYouImagineYourImageToBe(): StringResource = StringResource(
    "string:describe_how_you_imagine_your_image_to_be", "describe_how_you_imagine_your_image_to_be",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 556, 105),
    )
  )

internal fun initDescribeYourLogoToGetBetterResults(): StringResource = StringResource(
    "string:describe_your_logo_to_get_better_results", "describe_your_logo_to_get_better_results",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 662, 104),
    )
  )

internal fun initElegant(): StringResource = StringResource(
    "string:elegant", "elegant",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 767, 27),
    )
  )

internal fun initEnterDescription(): StringResource = StringResource(
    "string:enter_description", "enter_description",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 795, 49),
    )
  )

internal fun initError(): StringResource = StringResource(
    "string:error", "error",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 845, 21),
    )
  )

internal fun initGenerate(): StringResource = StringResource(
    "string:generate", "generate",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 867, 28),
    )
  )

internal fun initGenerationMayRequireABitMoreTime(): StringResource = StringResource(
    "string:generation_may_require_a_bit_more_time", "generation_may_require_a_bit_more_time",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 896, 98),
    )
  )

internal fun initGiveUsInstructionsToGetABetterLogo(): StringResource = StringResource(
    "string:give_us_instructions_to_get_a_better_logo", "give_us_instructions_to_get_a_better_logo",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 995, 105),
    )
  )

internal fun initIllustration(): StringResource = StringResource(
    "string:illustration", "illustration",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1101, 36),
    )
  )

internal fun initIncludeCompanyNameInLogo(): StringResource = StringResource(
    "string:include_company_name_in_logo", "include_company_name_in_logo",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1138, 76),
    )
  )

internal fun initIndustryType(): StringResource = StringResource(
    "string:industry_type", "industry_type",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1215, 41),
    )
  )

internal fun initInsert(): StringResource = StringResource(
    "string:insert", "insert",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1257, 22),
    )
  )

internal fun initLogoColor(): StringResource = StringResource(
    "string:logo_color", "logo_color",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1280, 34),
    )
  )

internal fun initMinimalLineArt(): StringResource = StringResource(
    "string:minimal_line_art", "minimal_line_art",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1315, 48),
    )
  )

internal fun initModern(): StringResource = StringResource(
    "string:modern", "modern",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1364, 22),
    )
  )

internal fun initNeon(): StringResource = StringResource(
    "string:neon", "neon",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1387, 20),
    )
  )

internal fun initOk(): StringResource = StringResource(
    "string:ok", "ok",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1408, 14),
    )
  )

internal fun initOptionalInBrackets(): StringResource = StringResource(
    "string:optional_in_brackets", "optional_in_brackets",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1423, 44),
    )
  )

internal fun initPhotorealistic(): StringResource = StringResource(
    "string:photorealistic", "photorealistic",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1468, 42),
    )
  )

internal fun initPopArt(): StringResource = StringResource(
    "string:pop_art", "pop_art",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1511, 27),
    )
  )

internal fun initRegenerate(): StringResource = StringResource(
    "string:regenerate", "regenerate",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1539, 34),
    )
  )

internal fun initReportResult(): StringResource = StringResource(
    "string:report_result", "report_result",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1574, 41),
    )
  )

internal fun initResult(): StringResource = StringResource(
    "string:result", "result",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1616, 22),
    )
  )

internal fun initRetry(): StringResource = StringResource(
    "string:retry", "retry",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1639, 21),
    )
  )

/**
 * The largest slice, 170 bytes from 1661, so splatter_paint starts at 1661 + 170 + 1 = 1832. A
 * text whose stored length changes moves every later offset, here and in CommonMainString1,
 * because all of them index the same file.
 */
internal fun initSorryYourRequestIsConsideredInappropriateEtc(): StringResource = StringResource(
    "string:sorry_your_request_is_considered_inappropriate_etc", "sorry_your_request_is_considered_inappropriate_etc",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1661, 170),
    )
  )

internal fun initSplatterPaint(): StringResource = StringResource(
    "string:splatter_paint", "splatter_paint",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1832, 42),
    )
  )

internal fun initStreetArt(): StringResource = StringResource(
    "string:street_art", "street_art",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1875, 34),
    )
  )

internal fun initSurpriseMe(): StringResource = StringResource(
    "string:surprise_me", "surprise_me",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1910, 35),
    )
  )

/**
 * Checked against the entry above: surprise_me covers bytes 1910 to 1944, the separator takes
 * 1945, and this line starts at 1946. A wrong offset would hand the reader part of a neighbouring
 * line instead of this one.
 */
internal fun initThereIsAnIssueConnectingToTheServer(): StringResource = StringResource(
    "string:there_is_an_issue_connecting_to_the_server", "there_is_an_issue_connecting_to_the_server",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 1946, 110),
    )
  )

internal fun initThreeDimensional(): StringResource = StringResource(
    "string:three_dimensional", "three_dimensional",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 2057, 29),
    )
  )

internal fun initUpload(): StringResource = StringResource(
    "string:upload", "upload",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 2087, 22),
    )
  )

internal fun initUseAi(): StringResource = StringResource(
    "string:use_ai", "use_ai",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 2110, 22),
    )
  )

internal fun initVintage(): StringResource = StringResource(
    "string:vintage", "vintage",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 2133, 27),
    )
  )

internal fun initWeCouldNotProcessYourRequestAtThisTime(): StringResource = StringResource(
    "string:we_could_not_process_your_request_at_this_time", "we_could_not_process_your_request_at_this_time",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 2161, 118),
    )
  )

/**
 * The last slice of this set covers bytes 2280 to 2351. With the separator at 2352,
 * CommonMainString1's first slice begins at 2353, so both sets read one file in a single unbroken
 * run of offsets.
 */
internal fun initWhatImageShouldICreateQ(): StringResource = StringResource(
    "string:what_image_should_i_create_q", "what_image_should_i_create_q",
    setOf(
      ResourceItem(setOf(), "values/strings.commonMain.cvr", 2280, 72),
    )
  )

/**
 * Strings that the screens name and CommonMainString0 lacks; built once, on first read.
 */
internal object CommonMainString1 {
  // Same file and same layout as the functions above, but kept in a lazy delegate. Under lazy's
  // default synchronized mode, two threads reading it first still share one instance. The offset
  // 2353 picks up where initWhatImageShouldICreateQ's slice ends.
  val ai_logo_headline: StringResource by lazy { StringResource(
      "string:ai_logo_headline", "ai_logo_headline",
      setOf(
        ResourceItem(setOf(), "values/strings.commonMain.cvr", 2353, 52),
      )
    ) }

  val ai_logo_placeholder: StringResource by lazy { StringResource(
      "string:ai_logo_placeholder", "ai_logo_placeholder",
      setOf(
        ResourceItem(setOf(), "values/strings.commonMain.cvr", 2406, 51),
      )
    ) }

  val ai_logo_title: StringResource by lazy { StringResource(
      "string:ai_logo_title", "ai_logo_title",
      setOf(
        ResourceItem(setOf(), "values/strings.commonMain.cvr", 2458, 33),
      )
    ) }

  val brand_placeholder: StringResource by lazy { StringResource(
      "string:brand_placeholder", "brand_placeholder",
      setOf(
        ResourceItem(setOf(), "values/strings.commonMain.cvr", 2492, 53),
      )
    ) }

  val brand_title: StringResource by lazy { StringResource(
      "string:brand_title", "brand_title",
      setOf(
        ResourceItem(setOf(), "values/strings.commonMain.cvr", 2546, 35),
      )
    ) }

  // StringResources.create_new in Res.kt reads this property instead of building its own, so both
  // names give the same instance.
  val create_new: StringResource by lazy { StringResource(
      "string:create_new", "create_new",
      setOf(
        ResourceItem(setOf(), "values/strings.commonMain.cvr", 2582, 34),
      )
    ) }

  val custom_subtitle: StringResource by lazy { StringResource(
      "string:custom_subtitle", "custom_subtitle",
      setOf(
        ResourceItem(setOf(), "values/strings.commonMain.cvr", 2617, 55),
      )
    ) }

  val custom_title: StringResource by lazy { StringResource(
      "string:custom_title", "custom_title",
      setOf(
        ResourceItem(setOf(), "values/strings.commonMain.cvr", 2673, 28),
      )
    ) }

  val prompt_placeholder: StringResource by lazy { StringResource(
      "string:prompt_placeholder", "prompt_placeholder",
      setOf(
        ResourceItem(setOf(), "values/strings.commonMain.cvr", 2702, 50),
      )
    ) }

  val prompt_title: StringResource by lazy { StringResource(
      "string:prompt_title", "prompt_title",
      setOf(
        ResourceItem(setOf(), "values/strings.commonMain.cvr", 2753, 36),
      )
    ) }

  val submit_button_text: StringResource by lazy { StringResource(
      "string:submit_button_text", "submit_button_text",
      setOf(
        ResourceItem(setOf(), "values/strings.commonMain.cvr", 2790, 38),
      )
    ) }

  val upload_description: StringResource by lazy { StringResource(
      "string:upload_description", "upload_description",
      setOf(
        ResourceItem(setOf(), "values/strings.commonMain.cvr", 2829, 74),
      )
    ) }

  // The last slice: 2904 + 36 = 2940, so the strings file must hold at least 2940 bytes, or this
  // slice would run past its end.
  val upload_title: StringResource by lazy { StringResource(
      "string:upload_title", "upload_title",
      setOf(
        ResourceItem(setOf(), "values/strings.commonMain.cvr", 2904, 36),
      )
    ) }
}
