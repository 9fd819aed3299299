/*
 * Screen lists every full screen as one enum that implements Page, and its create() turns a
 * constant into a new fragment for its host to show. Most constants map one to one to a fragment
 * class. Some share a class and differ only by a flag put in the new fragment's args (Instagram,
 * logo AI), and the fifteen tour banners share one factory. A constant with no branch in create()
 * compiles but throws when it is opened, so adding a screen takes both a constant and a branch.
 */
package com.dorderio.app

import com.dorderio.core.util.args
import com.dorderio.app.fragments.editor.DeviceAudioPicker
import com.dorderio.app.fragments.editor.DevicePhotoPicker
import com.dorderio.app.fragments.editor.DeviceVideoPicker
import com.dorderio.app.fragments.editor.MediaSourcePicker
import com.dorderio.core.base.Page
import com.dorderio.core.fragment.ScreenFragment

/**
 * Every full screen the app can open. A screen is passed to its host by ordinal (Page.asIntent's
 * "extra_screen", which ContainerActivity and Page.fromIntent read back from Config.screens), so
 * the app sets Config.screens to Screen.values() at start.
 */
enum class Screen : Page {
    /**
     * A screen travels by its ordinal, so place matters here: BANNER_CAROUSEL is 0 and BLANK is 1.
     * Inserting or moving a constant shifts the ordinal of every one after it, and an ordinal kept
     * from before such a change would then name a different screen.
     */
    BANNER_CAROUSEL, BLANK, BRAND_ASSETS, BRAND_KIT, BRAND_KIT_CATEGORY, BRAND_KIT_COLORS, BRAND_KIT_DETAILS,
    BRAND_KIT_FIELDS, BRAND_KIT_ICONS, BRAND_KIT_IMAGES, BRAND_KIT_LIBRARY, BRAND_KIT_LOGOS, BRAND_KIT_TEXTS,
    BRAND_KIT_VIDEOS, BRAND_KIT_WELCOME, BUSINESS_LOGOS, BUSINESS_ONBOARDING_EMPLOYEES, BUSINESS_ONBOARDING_INDUSTRY,
    BUSINESS_ONBOARDING_INTRO, CONVERT_FILES, CREATE, CREDIT_PACKS, DEVICE_AUDIO_PICKER, DEVICE_VIDEO_PICKER, EXPLORE_PROJECTS,
    EXPORT_OPTIONS, EXPORT_OVERVIEW, FACEBOOK_ALBUM_PICKER, FACEBOOK_PHOTO_PICKER, FONT_PICKER, FORMATS,
    FORMAT_SETUP_PAGE, FRIENDS_PROJECTS, GALLERY_PICKER, GENERATED_TEMPLATES, HELP_CENTER, HOME_TOOLS, IMAGES,
    INSTAGRAM_PHOTO_PICKER, MEDIA_SOURCE_PICKER, MLS, MLS_PHOTO_PICKER, MLS_TEXT_PICKER, MORE_APPS_TOUR, NETWORK_PICKER,
    ONBOARDING_WELCOME, ONLINE_ELEMENT_PICKER, ONLINE_PHOTO_PICKER, PHOTO_PICKER, PLACEHOLDERS, PLATFORM_PHOTO_PICKER,
    PROJECT_FOLDERS, PULL_OUT_AI_TEXT, PULL_OUT_ANIMATIONS, PULL_OUT_AUDIO_MANAGER, PULL_OUT_COLOR_PICKER,
    PULL_OUT_ELEMENT_PICKER,
    PULL_OUT_HISTORY, PULL_OUT_MEDIA_LICENSE_PAYMENT, PULL_OUT_PAGE_ORDER, PULL_OUT_PART_ORDER,
    PULL_OUT_PHOTO_PICKER, PULL_OUT_PRINT_BLEED, PULL_OUT_PRINT_IMAGES, PULL_OUT_PRINT_PROOF,
    PULL_OUT_TEXT_EDITOR, PULL_OUT_TEXT_PICKER, PULL_OUT_VIDEO_PICKER, QR_CODE, RESTRICTED_PICKER,
    SCHEDULE, SCHEDULED_TIMES, SHAPE_PICKER, SIMPLE_EDITOR, SSO_LOG_IN, STICKER_PICKER, TEAM, TEMPLATES, TEMPLATES_OVERVIEW,
    TEXT_BANNER_PICKER, TOUR_BANNER_AI_IMAGE, TOUR_BANNER_AI_WRITE, TOUR_BANNER_ANIMATION,
    TOUR_BANNER_ANNOTATION, TOUR_BANNER_AUTOMATION, TOUR_BANNER_BACKGROUND_REMOVER, TOUR_BANNER_CONVERT,
    TOUR_BANNER_CUSTOMIZATION_TRIAL, TOUR_BANNER_FLUER, TOUR_BANNER_FONTS, TOUR_BANNER_IMAGES,
    TOUR_BANNER_PDF_EDITOR, TOUR_BANNER_SHARE, TOUR_BANNER_UPGRADE, TOUR_BANNER_VIDEO_EDITOR, TOUR_PDF,
    UPDATE_WORKSPACE, UPGRADE_BUSINESS_AS_MEMBER, USER_PDFS, USER_PROJECTS, USER_VIDEOS,
    /**
     * GET_STARTED and the line below break the alphabetical order; being appended at the end, they
     * leave all earlier ordinals as they were.
     */
    GET_STARTED,
    FRIEND_PROJECTS, IMAGE_AI, LOGO_AI, VIEWER_OVERVIEW;

    /**
     * A new fragment for this screen. A screen whose fragment class is not in the build yet has
     * no case and cannot be opened.
     */
    override fun create(): ScreenFragment = when (this) {
        // Each branch calls a constructor, so every call to create() returns a fresh fragment and
        // never a shared one. GALLERY_PICKER maps to DevicePhotoPicker.
        GALLERY_PICKER -> DevicePhotoPicker()
        FACEBOOK_ALBUM_PICKER -> com.dorderio.app.fragments.create.FacebookAlbumPicker()
        VIEWER_OVERVIEW -> com.dorderio.app.fragments.create.ViewerOverview()
        FACEBOOK_PHOTO_PICKER -> com.dorderio.app.fragments.create.FacebookPhotoPicker()
        PLATFORM_PHOTO_PICKER -> com.dorderio.app.fragments.create.PlatformPhotoPicker()
        // This is the same class as PLATFORM_PHOTO_PICKER above. The one difference shown is
        // "argInstagram" set to true in the new fragment's args.
        INSTAGRAM_PHOTO_PICKER -> com.dorderio.app.fragments.create.PlatformPhotoPicker().apply { args.putBoolean("argInstagram", true) }
        DEVICE_VIDEO_PICKER -> DeviceVideoPicker()
        DEVICE_AUDIO_PICKER -> DeviceAudioPicker()
        MEDIA_SOURCE_PICKER -> MediaSourcePicker()
        QR_CODE -> com.dorderio.app.fragments.QrCode()
        HELP_CENTER -> com.dorderio.app.fragments.HelpCenter()
        TEAM -> com.dorderio.app.fragments.Team()
        USER_PDFS -> com.dorderio.app.fragments.UserPdfs()
        USER_PROJECTS -> com.dorderio.app.fragments.UserProjects()
        FRIENDS_PROJECTS -> com.dorderio.app.fragments.FriendsProjects()
        FRIEND_PROJECTS -> com.dorderio.app.fragments.FriendProjects()
        EXPLORE_PROJECTS -> com.dorderio.app.fragments.ExploreProjects()
        PROJECT_FOLDERS -> com.dorderio.app.fragments.ProjectFolders()
        // BottomTab.CREATE opens this screen, and BottomTab.defaultTab() picks that tab unless
        // hidesCreateTab() holds.
        CREATE -> com.dorderio.app.fragments.create.Create()
        FORMATS -> com.dorderio.app.fragments.create.Formats()
        TEMPLATES -> com.dorderio.app.fragments.template.Templates()
        GENERATED_TEMPLATES -> com.dorderio.app.fragments.template.GeneratedTemplates()
        TEMPLATES_OVERVIEW -> com.dorderio.app.fragments.create.TemplatesOverview()
        // BottomTab's BRAND_ASSETS and IMAGES tabs open this branch and the next one, so without
        // them those tabs would throw on open.
        BRAND_ASSETS -> com.dorderio.app.fragments.library.BrandAssets()
        IMAGES -> com.dorderio.app.fragments.library.DiscoverImages()
        ONLINE_PHOTO_PICKER -> com.dorderio.app.fragments.create.OnlinePhotoPicker()
        PHOTO_PICKER -> com.dorderio.app.fragments.create.PhotoPicker()
        BRAND_KIT -> com.dorderio.app.fragments.library.BrandKit()
        BRAND_KIT_FIELDS -> com.dorderio.app.fragments.library.BrandKitFields()
        BRAND_KIT_TEXTS -> com.dorderio.app.fragments.library.BrandKitTexts()
        BRAND_KIT_IMAGES -> com.dorderio.app.fragments.library.BrandKitImages()
        BRAND_KIT_ICONS -> com.dorderio.app.fragments.library.BrandKitIcons()
        BRAND_KIT_LOGOS -> com.dorderio.app.fragments.library.BrandKitLogos()
        BRAND_KIT_VIDEOS -> com.dorderio.app.fragments.library.BrandKitVideos()
        BRAND_KIT_COLORS -> com.dorderio.app.fragments.library.BrandKitColors()
        // LandingActivity.addPages() adds TOUR_PDF as the launcher's tour page, so the landing
        // screen depends on this branch.
        TOUR_PDF -> com.dorderio.app.fragments.tour.PdfTour()
        FORMAT_SETUP_PAGE -> com.dorderio.app.fragments.tour.FormatSetupPage()
        BUSINESS_ONBOARDING_INDUSTRY -> com.dorderio.app.fragments.tour.BusinessOnboardingSetupIndustry()
        HOME_TOOLS -> com.dorderio.app.fragments.HomeTools()
        CONVERT_FILES -> com.dorderio.app.fragments.ConvertFiles()
        PULL_OUT_PRINT_BLEED -> com.dorderio.app.fragments.editor.PullOutPrintBleed()
        PULL_OUT_PRINT_IMAGES -> com.dorderio.app.fragments.editor.PullOutPrintImages()
        RESTRICTED_PICKER -> com.dorderio.app.fragments.editor.RestrictedPicker()
        PULL_OUT_HISTORY -> com.dorderio.app.fragments.editor.PullOutHistory()
        PULL_OUT_PRINT_PROOF -> com.dorderio.app.fragments.editor.PullOutPrintProof()
        PULL_OUT_PAGE_ORDER -> com.dorderio.app.fragments.editor.PageOrder()
        PULL_OUT_PART_ORDER -> com.dorderio.app.fragments.editor.VideoParts()
        PULL_OUT_AI_TEXT -> com.dorderio.app.fragments.editor.PullOutAiText()
        PULL_OUT_TEXT_EDITOR -> com.dorderio.app.fragments.editor.PullOutTextEditor()
        PULL_OUT_ANIMATIONS -> com.dorderio.app.fragments.editor.PullOutAnimations()
        // IMAGE_AI and LOGO_AI both build AiScreenHandler; only LOGO_AI puts "argLogo" true into
        // its args.
        IMAGE_AI -> com.dorderio.app.feature.imageAi.AiScreenHandler()
        LOGO_AI -> com.dorderio.app.feature.imageAi.AiScreenHandler().apply { args.putBoolean("argLogo", true) }
        PULL_OUT_COLOR_PICKER -> com.dorderio.app.fragments.editor.PullOutColorPicker()
        EXPORT_OPTIONS -> com.dorderio.app.fragments.ExportOptions()
        // ScheduledTimes (here) and BusinessLogos (further down) come from the widget package.
        // Since create() returns ScreenFragment, they must still be ScreenFragment subclasses.
        SCHEDULED_TIMES -> com.dorderio.app.widget.ScheduledTimes()
        SCHEDULE -> com.dorderio.app.fragments.Schedule()
        NETWORK_PICKER -> com.dorderio.app.fragments.NetworkPicker()
        SHAPE_PICKER -> com.dorderio.app.fragments.editor.ShapePicker()
        ONLINE_ELEMENT_PICKER -> com.dorderio.app.fragments.editor.OnlineElementPicker()
        STICKER_PICKER -> com.dorderio.app.fragments.editor.StickerPicker()
        FONT_PICKER -> com.dorderio.app.fragments.editor.FontPicker()
        PULL_OUT_TEXT_PICKER -> com.dorderio.app.fragments.editor.TextPickerTabsFragment()
        PULL_OUT_TEXT_EDITOR -> com.dorderio.app.fragments.editor.PullOutTextEditor()
        TEXT_BANNER_PICKER -> com.dorderio.app.fragments.editor.TextBannerPicker()
        MLS -> com.dorderio.app.fragments.create.Mls()
        MLS_TEXT_PICKER -> com.dorderio.app.fragments.editor.MlsTextPicker()
        ONBOARDING_WELCOME -> com.dorderio.app.fragments.tour.OnboardingWelcome()
        BUSINESS_ONBOARDING_EMPLOYEES -> com.dorderio.app.fragments.tour.BusinessOnboardingEmployees()
        BUSINESS_ONBOARDING_INTRO -> com.dorderio.app.fragments.tour.BusinessOnboardingIntro()
        SSO_LOG_IN -> com.dorderio.app.fragments.SsoLogIn()
        CREDIT_PACKS -> com.dorderio.app.fragments.CreditPacks()
        UPDATE_WORKSPACE -> com.dorderio.app.fragments.UpdateWorkspace()
        BANNER_CAROUSEL -> com.dorderio.app.fragments.tour.BannerCarousel()
        // The fifteen tour banner constants share this branch. Each passes itself (this) to
        // FeatureBanner.of, so one factory serves them all, and a new banner constant must also be
        // added to this list.
        TOUR_BANNER_AI_IMAGE, TOUR_BANNER_AI_WRITE, TOUR_BANNER_ANIMATION, TOUR_BANNER_ANNOTATION, TOUR_BANNER_AUTOMATION,
        TOUR_BANNER_BACKGROUND_REMOVER, TOUR_BANNER_CONVERT, TOUR_BANNER_CUSTOMIZATION_TRIAL, TOUR_BANNER_FLUER,
        TOUR_BANNER_FONTS, TOUR_BANNER_IMAGES, TOUR_BANNER_PDF_EDITOR, TOUR_BANNER_SHARE, TOUR_BANNER_UPGRADE,
        TOUR_BANNER_VIDEO_EDITOR -> com.dorderio.app.fragments.tour.FeatureBanner.of(this)
        SIMPLE_EDITOR -> com.dorderio.app.fragments.editor.SimpleEditor()
        GET_STARTED -> com.dorderio.app.fragments.template.GetStartedScreen()
        PLACEHOLDERS -> com.dorderio.app.fragments.Placeholders()
        EXPORT_OVERVIEW -> com.dorderio.app.fragments.ExportOverview()
        BUSINESS_LOGOS -> com.dorderio.app.widget.BusinessLogos()
        // For any constant not listed above, such as BLANK, USER_VIDEOS, PULL_OUT_PHOTO_PICKER or
        // UPGRADE_BUSINESS_AS_MEMBER, the else branch throws IllegalStateException naming the
        // constant, e.g. "No fragment for screen BLANK".
        MORE_APPS_TOUR -> com.dorderio.app.fragments.tour.MoreAppsTour()
        else -> throw IllegalStateException("No fragment for screen $name")
    }
}
