package dorderio.multiplatform.generated.resources

import org.jetbrains.compose.resources.StringResource

/**
 * Each property here is a StringResource that is only created the first time it is read. Reading
 * one key does not create any of the others.
 */
internal object CommonMainString0 {
    /**
     * Plain lazy uses synchronized mode, so threads reading at the same time get one shared
     * instance. If an init function throws, the value stays unset and the next read calls it
     * again.
     */
    val add_company_name: StringResource by lazy { init_AddCompanyName() }

    val add_logo: StringResource by lazy { init_AddLogo() }

    val add_your_primary_logo_color: StringResource by lazy { init_AddYourPrimaryLogoColor() }

    val anime: StringResource by lazy { init_Anime() }

    val aspect_ratio: StringResource by lazy { init_AspectRatio() }

    val bold: StringResource by lazy { init_Bold() }

    val cancel: StringResource by lazy { init_Cancel() }

    val cartoon: StringResource by lazy { init_Cartoon() }

    val choose_a_style: StringResource by lazy { init_ChooseAStyle() }

    val company_name: StringResource by lazy { init_CompanyName() }

    val corporate: StringResource by lazy { init_Corporate() }

    val creating: StringResource by lazy { init_Creating() }

    val decorative: StringResource by lazy { init_Decorative() }

    val describe_how_you_imagine_your_image_to_be: StringResource by lazy { init_DescribeHowYouImagineYourImageToBe() }

    val describe_your_logo_to_get_better_results: StringResource by lazy { init_DescribeYourLogoToGetBetterResults() }

    val elegant: StringResource by lazy { init_Elegant() }

    val enter_description: StringResource by lazy { init_EnterDescription() }

    val error: StringResource by lazy { init_Error() }

    val generate: StringResource by lazy { init_Generate() }

    val generation_may_require_a_bit_more_time: StringResource by lazy { init_GenerationMayRequireABitMoreTime() }

    val give_us_instructions_to_get_a_better_logo: StringResource by lazy { init_GiveUsInstructionsToGetABetterLogo() }

    val illustration: StringResource by lazy { init_Illustration() }
}
