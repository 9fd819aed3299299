package com.dorderio.app.model

import com.dorderio.core.fragment.OptionItem

/**
 * What the user uses the app for, kept in the profile as "dorderio_general_use" (its key, e.g. "personal"). Each
 * shown in the onboarding has its [onboardingType], which gives its icon and title; the constants come in the
 * order of the onboarding types, so a type's ordinal is its position in the welcome's list.
 */
enum class UserType(val onboardingType: OnboardingType?) : OptionItem {
    PERSONAL(OnboardingType.PERSONAL),
    BUSINESS(OnboardingType.BUSINESS);

    override val titleId: Int? get() = onboardingType?.titleId
    override val iconId: Int? get() = onboardingType?.iconId
}
