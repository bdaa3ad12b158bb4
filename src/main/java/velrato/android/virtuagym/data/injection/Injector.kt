/*
 * Wires the dependency graph in two levels: an app-wide AppComponent, built once per
 * ComponentFactory from an AppModule that holds the application, and an ActivityComponent made for
 * a given FragmentActivity. Injector reaches the AppComponent through
 * CommonInjector.componentFactory, so that field must hold an Injector.ComponentFactory before any
 * get call. Each get(activity) builds a fresh ActivityComponent.
 */
package velrato.android.virtuagym.data.injection

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import dagger.BindsInstance
import dagger.Component
import dagger.Module
import dagger.Provides
import dagger.Subcomponent
import velrato.android.common.injection.CommonInjector
import velrato.android.virtuagym.Virtuagym
import velrato.android.virtuagym.domain.db.FitnessDatabase
import velrato.android.virtuagym.presentation.screen.cma.customaccess.CmaCustomAccessPresenter
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.view.ConnectionOverviewActivity
import velrato.android.virtuagym.presentation.screen.onboarding.healthconnect.view.HealthConnectIntakeFragment
import velrato.android.virtuagym.presentation.screen.training.summary.view.TrainingSummaryActivity
import javax.inject.Scope
import javax.inject.Singleton

/**
 * Bindings with this annotation give one instance per ActivityComponent, shared by everything
 * injected from that component.
 */
@Scope
annotation class ActivityScope

@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {
    fun inject(app: Virtuagym)

    fun activityComponent(): ActivityComponent.Factory
}

@Module(subcomponents = [ActivityComponent::class])
class AppModule(private val app: Virtuagym) {

    @Provides
    fun context(): Context = app

    /**
     * Not scoped, but each call returns the application's own fitnessDatabase property.
     */
    @Provides
    fun fitnessDatabase(): FitnessDatabase = app.fitnessDatabase
}

@ActivityScope
@Subcomponent
interface ActivityComponent {
    fun inject(activity: ConnectionOverviewActivity)

    fun inject(activity: TrainingSummaryActivity)

    fun inject(fragment: HealthConnectIntakeFragment)

    fun cmaCustomAccessPresenter(): CmaCustomAccessPresenter

    @Subcomponent.Factory
    interface Factory {
        /**
         * Binds the activity so that injected classes can take a FragmentActivity.
         */
        fun create(@BindsInstance activity: FragmentActivity): ActivityComponent
    }
}

object Injector {

    class ComponentFactory(app: Virtuagym) : CommonInjector.ComponentFactory {
        val appComponent: AppComponent = DaggerAppComponent.builder().appModule(AppModule(app)).build()
    }

    /**
     * The cast fails if componentFactory holds another kind of factory.
     */
    fun get(): AppComponent = (CommonInjector.componentFactory as ComponentFactory).appComponent

    fun get(activity: FragmentActivity) = get().activityComponent().create(activity)

    /**
     * requireActivity throws when the fragment is not attached.
     */
    fun getFragmentComponent(fragment: Fragment) = get(fragment.requireActivity())
}
