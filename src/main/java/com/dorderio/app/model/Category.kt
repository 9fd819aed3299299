package com.dorderio.app.model

/**
 * A business category of the onboarding picker; [subCategories] nest to any depth and [parent] is
 * set when the tree is read (see Cache.setBusinessCategories).
 */
class Category(
    val id: Long = 0,
    val name: String? = null,
    val alias: String? = null,
    val subCategories: List<Category> = emptyList()
) {
    @Transient
    var parent: Category? = null

    /** The names of the categories above this one, outermost first, e.g. "Food › Restaurants". */
    fun breadcrumbs(): String = generateSequence(parent) { it.parent }.toList().asReversed()
        .mapNotNull { it.name }.joinToString(" › ")

    companion object {
        /** By name, ignoring case; categories without a name last. */
        fun comparator(): Comparator<Category> =
            compareBy<Category, String?>(nullsLast(String.CASE_INSENSITIVE_ORDER)) { it.name }
    }
}
