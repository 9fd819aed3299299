package com.dorderio.app.fragments.template

/**
 * Why the template list was opened (the argPickTemplateFlowType argument): to create a design, to
 * add a page or change the template from within the editor, or to change the template from the
 * page order screen.
 */
enum class PickTemplateFlow {
    CREATE,
    EDITOR_ADD_PAGE,
    EDITOR_CHANGE_TEMPLATE,
    CHANGE_TEMPLATE
}
