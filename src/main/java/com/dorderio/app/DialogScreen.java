/*
 * Lists every dialog the app can open, with one enum constant per dialog, and builds the matching
 * DialogScreenFragment on request. The enum fills the DialogScreenFactory contract: getName gives
 * the constant's identifier, create maps the constant to a fresh fragment through a single switch,
 * and getTag hands the constant to the shared DialogScreenFactoryDefaults.describe helper. The
 * constants hold no fields and keep no state, so the mapping in create is the only behaviour that
 * tells one constant from another.
 */
package com.dorderio.app;

import com.dorderio.app.fragments.CardPayment;
import com.dorderio.app.fragments.ColorEditor;
import com.dorderio.app.fragments.DateTimePicker;
import com.dorderio.app.fragments.create.AddFormat;
import com.dorderio.app.fragments.create.CustomFormat;
import com.dorderio.app.fragments.create.ImageViewer;
import com.dorderio.app.fragments.tour.BusinessUnlocked;
import com.dorderio.app.fragments.tour.CreditReward;
import com.dorderio.app.fragments.tour.RateApp;
import com.dorderio.app.fragments.tour.RateExperience;
import com.dorderio.app.fragments.tour.SetupAppTheme;
import com.dorderio.app.fragments.tour.SetupBusiness;
import com.dorderio.app.fragments.tour.SetupEmailValidated;
import com.dorderio.app.fragments.tour.SetupEmailValidation;
import com.dorderio.app.fragments.tour.SetupFormats;
import com.dorderio.app.fragments.tour.SetupLead;
import com.dorderio.app.fragments.tour.BackgroundPlaceholderSetup;
import com.dorderio.app.fragments.tour.SetupPlaceholdersColors;
import com.dorderio.app.fragments.tour.SetupPlaceholdersCompany;
import com.dorderio.app.fragments.tour.SetupPlaceholdersContact;
import com.dorderio.app.fragments.tour.SetupPlaceholdersFonts;
import com.dorderio.app.fragments.tour.LogoIconAssetSetup;
import com.dorderio.app.fragments.tour.PlaceholderImagesSetup;
import com.dorderio.app.fragments.tour.PlaceholderLogosSetup;
import com.dorderio.app.fragments.tour.SetupProjects;
import com.dorderio.app.fragments.tour.SetupTemplatesUnlocked;
import com.dorderio.app.fragments.tour.SetupUserType;
import com.dorderio.app.fragments.tour.SetupWelcome;
import com.dorderio.app.fragments.tour.SuccessDialog;
import com.dorderio.app.utilities.ExportRawPdf;
import com.dorderio.app.utilities.ShareYourLove;
import com.dorderio.app.widget.AddressPicker;
import com.dorderio.app.widget.BoardPicker;
import com.dorderio.app.widget.BusinessCategoryPicker;
import com.dorderio.app.widget.CountryPicker;
import com.dorderio.app.widget.CreateNew;
import com.dorderio.app.widget.CreatePicker;
import com.dorderio.app.widget.FileOpener;
import com.dorderio.app.widget.FilePicker;
import com.dorderio.app.widget.FontSources;
import com.dorderio.app.widget.GoogleFontPicker;
import com.dorderio.app.widget.LanguagePicker;
import com.dorderio.app.widget.PaymentMethodsPicker;
import com.dorderio.app.widget.ProjectOptions;
import com.dorderio.app.widget.ProjectPagesPicker;
import com.dorderio.app.widget.ScheduledPostOptions;
import com.dorderio.app.widget.SkipPrintReview;
import com.dorderio.app.widget.TemplateAutomationIntro;
import com.dorderio.app.widget.TemplateOptions;
import com.dorderio.app.widget.TemplatePlaceholdersWarning;
import com.dorderio.app.widget.UnitFilterPicker;
import com.dorderio.app.widget.UserOptions;
import com.dorderio.app.widget.VideoOptions;
import com.dorderio.app.widget.VideoPartOptions;
import com.dorderio.app.widget.WhatsNewInRelease;
import com.dorderio.core.base.DialogScreenFactory;
import com.dorderio.core.fragment.DialogScreenFragment;

import kotlin.NoWhenBranchMatchedException;

/**
 * Each constant needs its own case in create(). A missing case does not stop compilation; it only
 * shows up at run time, when create() falls through to the default branch and throws.
 */
public enum DialogScreen implements DialogScreenFactory {
    PROJECT_OPTIONS, SCHEDULED_POST_OPTIONS, VIDEO_OPTIONS, VIDEO_PART_OPTIONS,
    USER_OPTIONS,
    DATE_TIME_PICKER, LANGUAGE_PICKER, COUNTRY_PICKER, BUSINESS_CATEGORY_PICKER,
    FONT_SOURCES, GOOGLE_FONT_PICKER,
    BOARD_PICKER, PROJECT_PAGES_PICKER, ADDRESS_PICKER, UNIT_FILTER_PICKER,
    CREATE_PICKER, CREATE_NEW,
    FILE_PICKER, FILE_OPENER,
    COLOR_EDITOR,
    PAYMENT_METHODS, CARD_PAYMENT,
    RATE_APP, RATE_EXPERIENCE,  CREDIT_REWARD, SHARE_YOUR_LOVE, EXPORT_RAW_PDF,
    ADD_FORMAT, CUSTOM_FORMAT,
    SETUP_WELCOME, SETUP_USER_TYPE, SETUP_PROJECTS, SETUP_BUSINESS, SETUP_LEAD,
    SETUP_FORMATS, SETUP_APP_THEME, SETUP_TEMPLATES_UNLOCKED,
    SETUP_EMAIL_VALIDATION, SETUP_EMAIL_VALIDATED,
    SETUP_PLACEHOLDERS_COMPANY, SETUP_PLACEHOLDERS_COLORS, SETUP_PLACEHOLDERS_FONTS, SETUP_PLACEHOLDERS_LOGOS, SETUP_PLACEHOLDERS_ICONS, SETUP_PLACEHOLDERS_IMAGES, SETUP_PLACEHOLDERS_BACKGROUNDS, SETUP_PLACEHOLDERS_CONTACT,
    IMAGE_VIEWER,
    TEMPLATE_OPTIONS, TEMPLATE_AUTOMATION_INTRO, TEMPLATE_PLACEHOLDERS_WARNING,
    SUCCESS, BUSINESS_UNLOCKED, SKIP_PRINT_REVIEW,
    WHATS_NEW_IN_RELEASE;

    @Override
    public final String getName() {
        return name();
    }

    @Override
    public final DialogScreenFragment create() {
        switch (this) {
            case PROJECT_OPTIONS:
                return new ProjectOptions();
            case SCHEDULED_POST_OPTIONS:
                return new ScheduledPostOptions();
            case VIDEO_OPTIONS:
                return new VideoOptions();
            case VIDEO_PART_OPTIONS:
                return new VideoPartOptions();
            case USER_OPTIONS:
                return new UserOptions();
            case DATE_TIME_PICKER:
                return new DateTimePicker();
            case LANGUAGE_PICKER:
                return new LanguagePicker();
            case COUNTRY_PICKER:
                return new CountryPicker();
            case BUSINESS_CATEGORY_PICKER:
                return new BusinessCategoryPicker();
            case FONT_SOURCES:
                return new FontSources();
            case GOOGLE_FONT_PICKER:
                return new GoogleFontPicker();
            case BOARD_PICKER:
                return new BoardPicker();
            case PROJECT_PAGES_PICKER:
                return new ProjectPagesPicker();
            case ADDRESS_PICKER:
                return new AddressPicker();
            case UNIT_FILTER_PICKER:
                return new UnitFilterPicker();
            case CREATE_PICKER:
                return new CreatePicker();
            case CREATE_NEW:
                return new CreateNew();
            case FILE_PICKER:
                return new FilePicker();
            case FILE_OPENER:
                return new FileOpener();
            case COLOR_EDITOR:
                return new ColorEditor();
            // Not every fragment class follows its constant's name: PAYMENT_METHODS yields
            // PaymentMethodsPicker, and SUCCESS further down yields SuccessDialog.
            case PAYMENT_METHODS:
                return new PaymentMethodsPicker();
            case CARD_PAYMENT:
                return new CardPayment();
            case RATE_APP:
                return new RateApp();
            case RATE_EXPERIENCE:
                return new RateExperience();
            case CREDIT_REWARD:
                return new CreditReward();
            case SHARE_YOUR_LOVE:
                return new ShareYourLove();
            case ADD_FORMAT:
                return new AddFormat();
            case EXPORT_RAW_PDF:
                return new ExportRawPdf();
            case CUSTOM_FORMAT:
                return new CustomFormat();
            case SETUP_WELCOME:
                return new SetupWelcome();
            case SETUP_USER_TYPE:
                return new SetupUserType();
            case SETUP_PROJECTS:
                return new SetupProjects();
            case SETUP_BUSINESS:
                return new SetupBusiness();
            case SETUP_LEAD:
                return new SetupLead();
            case SETUP_FORMATS:
                return new SetupFormats();
            case SETUP_APP_THEME:
                return new SetupAppTheme();
            case SETUP_TEMPLATES_UNLOCKED:
                return new SetupTemplatesUnlocked();
            case SETUP_EMAIL_VALIDATION:
                return new SetupEmailValidation();
            case SETUP_EMAIL_VALIDATED:
                return new SetupEmailValidated();
            case SETUP_PLACEHOLDERS_COMPANY:
                return new SetupPlaceholdersCompany();
            case SETUP_PLACEHOLDERS_COLORS:
                return new SetupPlaceholdersColors();
            case SETUP_PLACEHOLDERS_FONTS:
                return new SetupPlaceholdersFonts();
            // The four placeholder asset steps map to classes with rearranged names
            // (PlaceholderLogosSetup, LogoIconAssetSetup, PlaceholderImagesSetup,
            // BackgroundPlaceholderSetup), so searching by the constant's name will not find them.
            case SETUP_PLACEHOLDERS_LOGOS:
                return new PlaceholderLogosSetup();
            case SETUP_PLACEHOLDERS_ICONS:
                return new LogoIconAssetSetup();
            case SETUP_PLACEHOLDERS_IMAGES:
                return new PlaceholderImagesSetup();
            case SETUP_PLACEHOLDERS_BACKGROUNDS:
                return new BackgroundPlaceholderSetup();
            case SETUP_PLACEHOLDERS_CONTACT:
                return new SetupPlaceholdersContact();
            case IMAGE_VIEWER:
                return new ImageViewer();
            case TEMPLATE_OPTIONS:
                return new TemplateOptions();
            case TEMPLATE_AUTOMATION_INTRO:
                return new TemplateAutomationIntro();
            case TEMPLATE_PLACEHOLDERS_WARNING:
                return new TemplatePlaceholdersWarning();
            case SUCCESS:
                return new SuccessDialog();
            case BUSINESS_UNLOCKED:
                return new BusinessUnlocked();
            case SKIP_PRINT_REVIEW:
                return new SkipPrintReview();
            case WHATS_NEW_IN_RELEASE:
                return new WhatsNewInRelease();
            // Reached only by a constant that has no case of its own. It throws kotlin's
            // NoWhenBranchMatchedException, an unchecked exception, instead of returning null.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Not an override of this enum's own logic: the tag is whatever the shared
     * DialogScreenFactoryDefaults.describe produces for this constant, so the tag's format is
     * decided there and not here.
     */
    public final String getTag() {
        return DialogScreenFactory.DialogScreenFactoryDefaults.describe(this);
    }
}
