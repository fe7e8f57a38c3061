package co.classplus.app.ui.parent.home

import co.classplus.app.ui.base.HomeBaseActivity

/**
 * The parent's home screen.
 */
class ParentHomeActivity : HomeBaseActivity()
