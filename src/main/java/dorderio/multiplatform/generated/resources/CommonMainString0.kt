/*
 * Gives the common source set typed handles to string resources. Each property is a StringResource
 * built by a Kotlin lazy delegate that calls its matching init function on the first read and then
 * caches the result. The properties share no state and need no call order: reading one never
 * initializes another, so a resource is built only when some code first asks for it.
 */
package dorderio.multiplatform.generated.resources

import org.jetbrains.compose.resources.StringResource

/**
 * As a Kotlin object this is created once, on its first use. Because the object is internal, its
 * public members are visible only inside this module.
 */
internal object CommonMainString0 {
  /**
   * The first read runs initAddBrandIndustry and stores the StringResource it returns, and later
   * reads return that same instance without calling it again. If the initializer throws, nothing
   * is stored and the next read tries again.
   */
  public val add_brand_industry: StringResource by lazy { initAddBrandIndustry() }

  public val add_business_logo: StringResource by lazy { initAddBusinessLogo() }

  public val add_company_name: StringResource by lazy { initAddCompanyName() }

  public val add_logo: StringResource by lazy { initAddLogo() }

  /**
   * The delegate wraps onto a second line only for length. It behaves the same as the one-line
   * declarations.
   */
  public val add_your_primary_logo_color: StringResource by
      lazy { initAddYourPrimaryLogoColor() }

  public val anime: StringResource by lazy { initAnime() }

  public val aspect_ratio: StringResource by lazy { initAspectRatio() }

  public val bold: StringResource by lazy { initBold() }

  /**
   * With the default lazy mode the first initialization holds a lock, so two threads that read
   * this property at the same moment still call initCancel only once.
   */
  public val cancel: StringResource by lazy { initCancel() }

  public val cartoon: StringResource by lazy { initCartoon() }

  public val choose_a_style: StringResource by lazy { initChooseAStyle() }

  public val company_name: StringResource by lazy { initCompanyName() }

  public val corporate: StringResource by lazy { initCorporate() }

  public val creating: StringResource by lazy { initCreating() }

  public val decorative: StringResource by lazy { initDecorative() }

  public val describe_how_you_imagine_your_image_to_be: StringResource by
      lazy { initDescribeHowYouImagineYourImageToBe() }

  public val describe_your_logo_to_get_better_results: StringResource by
      lazy { initDescribeYourLogoToGetBetterResults() }

  public val elegant: StringResource by lazy { initElegant() }

  public val enter_description: StringResource by lazy { initEnterDescription() }

  public val error: StringResource by lazy { initError() }

  public val generate: StringResource by lazy { initGenerate() }

  public val generation_may_require_a_bit_more_time: StringResource by
      lazy { initGenerationMayRequireABitMoreTime() }

  public val give_us_instructions_to_get_a_better_logo: StringResource by
      lazy { initGiveUsInstructionsToGetABetterLogo() }

  public val illustration: StringResource by lazy { initIllustration() }

  public val include_company_name_in_logo: StringResource by
      lazy { initIncludeCompanyNameInLogo() }

  public val industry_type: StringResource by lazy { initIndustryType() }

  public val insert: StringResource by lazy { initInsert() }

  public val logo_color: StringResource by lazy { initLogoColor() }

  public val minimal_line_art: StringResource by lazy { initMinimalLineArt() }

  public val modern: StringResource by lazy { initModern() }

  public val neon: StringResource by lazy { initNeon() }

  public val ok: StringResource by lazy { initOk() }

  public val optional_in_brackets: StringResource by lazy { initOptionalInBrackets() }

  public val photorealistic: StringResource by lazy { initPhotorealistic() }

  public val pop_art: StringResource by lazy { initPopArt() }

  public val regenerate: StringResource by lazy { initRegenerate() }

  public val report_result: StringResource by lazy { initReportResult() }

  public val result: StringResource by lazy { initResult() }

  public val retry: StringResource by lazy { initRetry() }

  /**
   * The property name keeps its trailing _etc as it stands, and the value comes only from
   * initSorryYourRequestIsConsideredInappropriateEtc.
   */
  public val sorry_your_request_is_considered_inappropriate_etc: StringResource by
      lazy { initSorryYourRequestIsConsideredInappropriateEtc() }

  public val splatter_paint: StringResource by lazy { initSplatterPaint() }

  public val street_art: StringResource by lazy { initStreetArt() }

  public val surprise_me: StringResource by lazy { initSurpriseMe() }

  public val there_is_an_issue_connecting_to_the_server: StringResource by
      lazy { initThereIsAnIssueConnectingToTheServer() }

  public val three_dimensional: StringResource by lazy { initThreeDimensional() }

  public val upload: StringResource by lazy { initUpload() }

  public val use_ai: StringResource by lazy { initUseAi() }

  public val vintage: StringResource by lazy { initVintage() }

  public val we_could_not_process_your_request_at_this_time: StringResource by
      lazy { initWeCouldNotProcessYourRequestAtThisTime() }

  /**
   * This property follows the same pattern, and its trailing _q is part of the name as written.
   */
  public val what_image_should_i_create_q: StringResource by
      lazy { initWhatImageShouldICreateQ() }
}
