/*
 * Holds the app-wide component factory, which must be assigned before it is read.
 */
package velrato.android.common.injection

object CommonInjector {

    interface ComponentFactory

    lateinit var componentFactory: ComponentFactory
}
