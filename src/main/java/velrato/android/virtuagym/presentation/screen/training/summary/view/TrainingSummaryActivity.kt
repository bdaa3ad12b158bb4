/*
 * Shows the summary of a finished training session and lets the user turn it into a shareable
 * JPEG. The activity is a passive view: the injected presenter pushes data in through the
 * TrainingSummaryPresenter.View methods, and clicks, toggles and picked images are sent back to
 * it. The `items` list is shared state: the presenter hands it over, the share picker flips its
 * `isSelected` flags, and the grid of cards is built from it. When the summary animation ends, the
 * share picker appears, and shareSummaryImage then draws the visible map or photo, overlay, logo,
 * cards and footer into one bitmap.
 */
package velrato.android.virtuagym.presentation.screen.training.summary.view

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.core.view.children
import androidx.core.view.updateLayoutParams
import androidx.core.widget.NestedScrollView
import com.google.android.gms.maps.model.LatLng
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.analytics.AnalyticsParameterBuilder
import velrato.android.common.data.analytics.AnalyticsParameterEvent
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.network.NetworkDetector
import velrato.android.common.data.unit.Speed
import velrato.android.common.domain.branding.AccentColor
import velrato.android.common.domain.branding.PrimaryColor
import velrato.android.common.extensions.applyStatusBarPadding
import velrato.android.common.extensions.avoidActionButton
import velrato.android.common.extensions.fadeIn
import velrato.android.common.extensions.getNavigationBarHeight
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.showBottomSheet
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.common.presentation.widget.slider.SliderView
import velrato.android.features.heartrate.domain.model.HeartRate
import velrato.android.features.heartrate.presentation.widget.HeartRateZoneInfoBottomSheetFragment
import velrato.android.gps_tracking.domain.model.gpspoint.GpsPathPoint
import velrato.android.logging.Logger
import velrato.android.ui.activity.domain.model.trainingsummary.TrainingSummaryItem
import velrato.android.ui.activity.domain.model.trainingsummary.TrainingSummaryOption
import velrato.android.ui.activity.presentation.screen.activity.player.model.audio.ActivityAudioPlayer
import velrato.android.ui.activity.presentation.widget.activityusedmusclegroups.view.MuscleGroupsView
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.training.summary.presenter.TrainingSummaryPresenter
import velrato.android.virtuagym.presentation.widget.imagepicker.ImagePickerController
import velrato.virtuagym.client.android.R
import velrato.virtuagym.client.android.databinding.ActivityTrainingSummaryBinding
import velrato.virtuagym.client.android.databinding.TrainingSummaryListCardBinding
import velrato.virtuagym.client.android.databinding.TrainingSummaryMuscleCardBinding
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class TrainingSummaryActivity : BaseActivity(),
    TrainingSummaryPresenter.View,
    ImagePickerController.ActivityStarter {

    /**
     * Read once, on first access. The `!!` throws if the starting intent has no session guid, so
     * that extra is required.
     */
    override val sessionGuid: String by lazy { intent.getStringExtra(EXTRA_SESSION_GUID)!! }
    /**
     * A missing URL becomes an empty string rather than null.
     */
    override val imageUrl: String by lazy { intent.getStringExtra(EXTRA_IMAGE_URL) ?: "" }
    override val isSkipAnimation: Boolean by lazy { intent.getBooleanExtra(EXTRA_SKIP_ANIMATION, false) }
    override val isHideMuscles: Boolean by lazy { intent.getBooleanExtra(EXTRA_HIDE_MUSCLES, false) }
    /**
     * The cast fails with an exception when the extra is absent, so every caller must pass a
     * source screen.
     */
    override val sourceScreen: AnalyticsScreen by lazy { intent.getSerializableExtra(EXTRA_SOURCE_SCREEN) as AnalyticsScreen }

    @Inject
    lateinit var navigator: Navigator

    @Inject
    lateinit var presenter: TrainingSummaryPresenter

    @Inject
    lateinit var activityAudioPlayer: ActivityAudioPlayer

    @Inject
    lateinit var imageLoader: ImageLoader

    @Inject
    lateinit var imagePickerController: ImagePickerController

    @Inject
    lateinit var dialogFactory: DialogFactory

    @Inject
    lateinit var accentColor: AccentColor

    @Inject
    lateinit var primaryColor: PrimaryColor

    @Inject
    lateinit var networkDetector: NetworkDetector

    /**
     * Built on first access, which is `setContentView` in onCreate. Thread-safety mode NONE is
     * used because only the main thread touches views.
     */
    private val binding: ActivityTrainingSummaryBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityTrainingSummaryBinding.inflate(layoutInflater)
    }
    /**
     * Decides which view shareSummaryImage captures as the background. showMapShareView sets it to
     * true and showImageOnly sets it to false.
     */
    private var showingGpsMap = true
    /**
     * The path and markers are cached so showDistanceMarkers can redraw the map without the
     * presenter resending them.
     */
    private var gpsPathPoints = listOf<GpsPathPoint>()
    private var distanceMarkerPoints = listOf<LatLng>()
    /**
     * True when the route has no distance markers. It keeps the marker toggle hidden when the user
     * switches back to the map.
     */
    private var markerToggleHidden = false

    /**
     * One instance per activity. It opens as a bottom sheet from the heart rate graph card.
     */
    private val heartRateZoneInfoFragment: HeartRateZoneInfoBottomSheetFragment =
        HeartRateZoneInfoBottomSheetFragment()

    /**
     * Shared with the presenter through setItems. The list item views and addMuscleOverview change
     * it in place, and showMuscleGroupsGrid and updateStatisticIndicator read it.
     */
    override var items: MutableList<TrainingSummaryItem> = ArrayList()

    /**
     * Listeners are wired before injection and only reach `presenter` when they fire.
     * presenter.onCreate runs last because it calls back into view methods that need both the
     * binding and the injected fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        systemUI = BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV
        setSupportActionBar(binding.toolbar)
        displayCancel(binding.toolbar)
        supportActionBar?.run {
            setTitle("")
            setHomeAsUpIndicator(R.drawable.ic_face)
        }

        binding.toolbar.applyStatusBarPadding()

        // Marks the toolbar while the content is scrolled away from the top.
        binding.scrollView.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
                binding.toolbar.isSelected = binding.scrollView.canScrollVertically(-1)
            }
        )
        binding.scrollView.avoidActionButton()
        // Adds the navigation bar height to the existing margin so the button sits above the
        // transparent navigation bar. This only works because the code runs once, in onCreate.
        binding.shareResultsButton.updateLayoutParams<ConstraintLayout.LayoutParams> {
            bottomMargin += getNavigationBarHeight()
        }
        binding.shareResultsButton.onClick { presenter.onShareResultsClicked() }

        binding.changeImageButton.onClick { presenter.onChangeImageClicked() }

        binding.shareButton.updateLayoutParams<ConstraintLayout.LayoutParams> {
            bottomMargin += getNavigationBarHeight()
        }
        binding.shareButton.onClick { shareSummaryImage() }
        // Slider entries follow the enum's declaration order, and initSliderListener maps a
        // clicked position back with `values()[position]`, so both must use the same order. The
        // first entry starts selected.
        with(binding.imageSliderView) {
            val nameResIds = TrainingSummaryPresenter.BackgroundOption.values()
                .map { it.nameResId }
            setItems(0, nameResIds)
            setListener(initSliderListener())
        }
        // Tapping the row flips the switch, and the switch's own listener then notifies the
        // presenter, so both paths end in onMapMarkersToggled. That call carries no state, so the
        // presenter must track it.
        binding.mapMarkerToggleRoot.setOnClickListener {
            binding.mapMarkerToggle.isChecked = !binding.mapMarkerToggle.isChecked
        }
        binding.mapMarkerToggle.setOnCheckedChangeListener { _, _ -> presenter.onMapMarkersToggled() }
        binding.muscleOverviewToggleContainer.setOnClickListener { onMusclesToggleClicked() }
        // This listener also fires when setMuscleOverviewChecked or onMusclesToggleClicked changes
        // the state in code, not only on user taps.
        binding.muscleOverviewToggle.setOnCheckedChangeListener { _, isChecked ->
            presenter.onMusclesToggled(isChecked)
        }
        binding.workoutCompleteView.setListener(initListener())

        Injector.get(this).inject(this)
        presenter.onCreate(this)
    }

    /**
     * The player is paused and shut down on every pause, and onResume calls `init` again, so it is
     * set up anew each time the screen returns.
     */
    override fun onPause() {
        super.onPause()

        activityAudioPlayer.pause()
        activityAudioPlayer.shutdown()
    }

    override fun onResume() {
        super.onResume()

        presenter.analyticsInteractor.onScreenVisible(
            AnalyticsScreen.TRAINING_SUMMARY,
            AnalyticsParameterBuilder(null).apply {
                add(
                    AnalyticsParameterEvent.SOURCE,
                    presenter.view.sourceScreen.screenName
                )
            }
        )
        // The summary animations restart only when the presenter's stored value differs from the
        // user's current `longVersion`.
        if (presenter.trainingSessionIgnoredCurrentChange != presenter.getUserDetails().longVersion) {
            presenter.view.resetAnimations()
        }
        activityAudioPlayer.init()
    }

    override fun resetAnimations() {
        binding.workoutCompleteView.onReset()
        binding.workoutCompleteView.reset()
    }

    override fun pickImage() {
        imagePickerController.pickImageFromGallery(this)
    }

    override fun takePhoto() {
        imagePickerController.takeImageFromCamera(this)
    }

    /**
     * The map is used only when the route has points and the network is connected. Otherwise the
     * divider is hidden, the background slider is removed and the screen switches to image-only
     * mode. Both branches draw the graph summary from the same points.
     */
    override fun showCombinedImageAndGpsMap(pathPoints: ArrayList<GpsPathPoint>, distanceMarkerPoints: List<LatLng>) {
        gpsPathPoints = pathPoints
        this.distanceMarkerPoints = distanceMarkerPoints

        if (pathPoints.isNotEmpty() && networkDetector.isConnected()) {
            markerToggleHidden = this.distanceMarkerPoints.isEmpty()

            // The map is first drawn without distance markers; showDistanceMarkers adds them when
            // the toggle is switched on.
            binding.gpsShareMap.displayGpsMap(pathPoints, emptyList())

            if (!markerToggleHidden) {
                binding.mapMarkerToggleRoot.visible()
            }

            binding.workoutCompleteView.drawGraphSummary(pathPoints, this.distanceMarkerPoints)
        } else {
            (binding.divider.layoutParams as ConstraintLayout.LayoutParams).topMargin = 0
            binding.divider.visibility = View.INVISIBLE
            binding.imageSliderView.gone()
            showImageOnly()

            binding.workoutCompleteView.drawGraphSummary(pathPoints, this.distanceMarkerPoints)
        }
    }

    override fun showDistanceMarkers(visible: Boolean) {
        // An empty marker list draws the route alone, which is how the markers are switched off.
        binding.gpsShareMap.displayGpsMap(gpsPathPoints, if (visible) distanceMarkerPoints else emptyList())
    }

    override fun setImage(image: Bitmap) {
        binding.image.setImageBitmap(image)
    }

    /**
     * The picture overlay is only made visible after a remote image load is requested, so that
     * overlay is drawn onto shared images.
     */
    override fun loadImage(imageUrl: String) {
        with(imageLoader.load(imageUrl)) {
            placeHolder(R.drawable.placeholder_wide)
            fadeIn()
            into(binding.image)
        }

        binding.pictureOverlay.visible()
    }

    override fun loadClubLogo(url: String) {
        with(imageLoader.load(url)) {
            placeHolder(R.drawable.ic_club_d_medium)
            circular()
            into(binding.clubLogo)
        }
    }

    /**
     * Only the reference is kept; Kotlin assignment does not copy the list. Selection changes made
     * here therefore affect the same item objects the presenter passed in.
     */
    override fun setItems(summaryItems: ArrayList<TrainingSummaryItem>) {
        this.items = summaryItems
    }

    /**
     * Highlighted items are animated, and `scroll` is passed on to the view. Other items are drawn
     * at once without animation.
     */
    override fun showItems(summaryItems: ArrayList<TrainingSummaryItem>, asHighlightedItem: Boolean, scroll: Boolean) {
        if (asHighlightedItem) {
            binding.workoutCompleteView.animateSummary(summaryItems, scroll)
        } else {
            binding.workoutCompleteView.drawSummary(summaryItems)
        }
    }

    override fun showSpeedSummary(
        summaryItems: ArrayList<TrainingSummaryItem>,
        speed: Speed,
        asHighlightedItem: Boolean,
        title: String
    ) {
        binding.workoutCompleteView.drawSpeedSummary(summaryItems, speed, asHighlightedItem, title)
    }

    /**
     * Reached when the summary animation ends. It builds one selectable row per item except the
     * muscle overview, and each row's toggle re-runs updateStatisticIndicator. The share button
     * and the scroll view start at alpha 0 and fade in.
     */
    override fun showSharingSummary() {
        binding.workoutCompleteView.visibility = View.INVISIBLE
        for (item in items) {
            if (item.option != TrainingSummaryOption.MUSCLE_OVERVIEW) {
                val itemView = TrainingSummaryListItemView(this, item) { updateStatisticIndicator() }
                binding.shareCustomizeOptions.addView(itemView)
            }
        }

        binding.shareButton.visible()
        binding.scrollView.visible()

        binding.shareButton.alpha = 0f
        binding.scrollView.alpha = 0f

        fadeIn(binding.shareButton)
        fadeIn(binding.scrollView)

        supportActionBar?.title = resources.getString(R.string.activity_result_summary_share_select_data)

        updateStatisticIndicator()
    }

    /**
     * Only items other than the muscle overview count toward the limit. Example: with 8 such items
     * and 6 selected, it shows "6/6" in orange and collapses the options; with 4 selected, it
     * shows "4/6" in black and expands them. With 6 or fewer such items, the counter is hidden and
     * the options are left as they are.
     */
    override fun updateStatisticIndicator() {
        val selectedShareCount = items.filter { it.option != TrainingSummaryOption.MUSCLE_OVERVIEW }
            .filter { it.isSelected }
            .size

        if (items.filter { it.option != TrainingSummaryOption.MUSCLE_OVERVIEW }.size <= SHARE_MAX_SIZE) {
            binding.maxStatisticIndicator.gone()
        } else {
            val color: Int
            if (selectedShareCount >= SHARE_MAX_SIZE) {
                // Max amount of statistics selected.
                color = R.color.statistics_indicator_orange
                setShareOptionsExpanded(false)
            } else {
                color = R.color.black
                setShareOptionsExpanded(true)
            }
            binding.maxStatisticIndicator.text = "$selectedShareCount/$SHARE_MAX_SIZE"
            binding.maxStatisticIndicator.setTextColor(resources.getColor(color))
        }
    }

    /**
     * Casts every child, so shareCustomizeOptions must contain only TrainingSummaryListItemView
     * children or a ClassCastException follows.
     */
    private fun setShareOptionsExpanded(expand: Boolean) {
        for (view in binding.shareCustomizeOptions.children) {
            if (expand) {
                (view as TrainingSummaryListItemView).expand()
            } else {
                (view as TrainingSummaryListItemView).collapse()
            }
        }
    }

    /**
     * Layers are drawn onto one canvas the size of the background view. The overlay goes at the
     * origin, the club logo at its own x with y 0, and the footer at the bottom. The data cards go
     * just above the footer. Example: with a 1000 px bitmap, a 120 px footer and 300 px of cards,
     * the cards start at y 580 and the footer at y 880.
     */
    override fun shareSummaryImage() {
        val view: View = if (showingGpsMap) {
            binding.gpsShareMap
        } else {
            binding.image
        }

        // createBitmap throws on a zero width or height, so the chosen view must already be laid
        // out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)

        binding.pictureOverlay.draw(canvas)

        val nameLogoBitmap = Bitmap.createBitmap(
            binding.clubLogo.width,
            binding.clubLogo.height,
            Bitmap.Config.ARGB_8888
        )
        val nameLogoCanvas = Canvas(nameLogoBitmap)
        binding.clubLogo.draw(nameLogoCanvas)
        canvas.drawBitmap(nameLogoBitmap, binding.clubLogo.x, 0f, null)

        val footer = Bitmap
            .createBitmap(binding.footerContainer.width, binding.footerContainer.height, Bitmap.Config.ARGB_8888)
        val footerCanvas = Canvas(footer)
        binding.footerContainer.draw(footerCanvas)
        canvas.drawBitmap(footer, binding.footerContainer.x, (bitmap.height - footer.height).toFloat(), null)

        val datasetHeight = binding.imageDataHolder.height
        // The card layer is skipped when the holder has no height, for example when no statistics
        // are selected.
        if (datasetHeight > 0) {
            val dataCards =
                Bitmap.createBitmap(binding.imageDataHolder.width, datasetHeight, Bitmap.Config.ARGB_8888)
            val itemCanvas = Canvas(dataCards)
            binding.imageDataHolder.draw(itemCanvas)
            canvas.drawBitmap(dataCards, 0f, (bitmap.height - dataCards.height - footer.height).toFloat(), null)
        }

        try {
            // The timestamp goes into the prefix, and createTempFile adds a unique part to the
            // name, so repeated shares write separate files in the cache directory.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
            val imageFileName = "JPEG_${timeStamp}_training_summary_"

            val image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                this.cacheDir
            ) /* directory */

            val outputStream = FileOutputStream(image)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)

            outputStream.flush()
            outputStream.close()

            // The authority must match a FileProvider declared for the app, and the cache path
            // must be one that provider exposes, or getUriForFile throws.
            val imageUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, image)

            val shareIntent = ShareCompat.IntentBuilder(this)
                .setType("image/jpeg")
                .setSubject(resources.getString(R.string.share_youve_completed_a_workout))
                .addStream(imageUri)
                .setChooserTitle(resources.getString(R.string.share_youve_completed_a_workout))
            // The action is set to ACTION_SEND and the stream is also put directly into
            // EXTRA_STREAM on the chooser's target intent.
            shareIntent.intent.action = Intent.ACTION_SEND
            shareIntent.intent.putExtra(Intent.EXTRA_STREAM, imageUri)
            shareIntent.startChooser()
        } catch (e: IOException) {
            Logger.logError(e)
        }
    }

    /**
     * Flipping the switch fires its change listener, which forwards the new state to
     * presenter.onMusclesToggled.
     */
    private fun onMusclesToggleClicked() {
        binding.muscleOverviewToggle.isChecked = !binding.muscleOverviewToggle.isChecked
    }

    /**
     * CompoundButton fires its listener only when the state actually changes, so this may also
     * call presenter.onMusclesToggled.
     */
    override fun setMuscleOverviewChecked(isChecked: Boolean) {
        binding.muscleOverviewToggle.isChecked = isChecked

        // Checking adds or selects the muscle overview item. Unchecking here leaves `items`
        // untouched.
        if (isChecked) {
            addMuscleOverview(isChecked)
        }
    }

    /**
     * When the intent asked to hide muscles, the muscle card is closed no matter what groups the
     * presenter sends.
     */
    override fun showMuscleGroups(muscleGroupItems: List<MuscleGroupsView.MuscleGroupItem>) {
        if (isHideMuscles) {
            binding.workoutCompleteView.closeMuscleGroups()
        } else {
            binding.workoutCompleteView.drawMuscleGroups(muscleGroupItems)
        }
    }

    /**
     * Selected items are split into rows of three. With a visible muscle card, every row gets
     * weightSum 3; otherwise the weight sum equals the row's size. Example: 5 selected items
     * without a muscle card give rows of 3 and 2 with sums 3 and 2. With the muscle card, the
     * short second row keeps sum 3.
     */
    override fun showMuscleGroupsGrid(muscleGroupItems: List<MuscleGroupsView.MuscleGroupItem>) {
        val selectedItems = items.filter { it.isSelected }.toMutableList()
        val hasMuscleOverview = selectedItems.find { it.option == TrainingSummaryOption.MUSCLE_OVERVIEW } != null

        // Should be weighted to 3 columns wide if there's a muscle card.
        val isWeighted = hasMuscleOverview && !isHideMuscles
        val rows = selectedItems.chunked(3)
        // Earlier rows are removed first, so repeated calls rebuild the grid instead of appending
        // to it.
        binding.imageDataHolder.removeAllViews()
        rows.forEach { row ->
            val rowView = LayoutInflater.from(binding.imageDataHolder.context)
                .inflate(R.layout.training_summary_list_row, binding.imageDataHolder, false) as LinearLayout
            rowView.weightSum = if (isWeighted) 3f else minOf(row.size, 3).toFloat()
            binding.imageDataHolder.addView(rowView)
            row.forEach { item ->
                val itemView = if (item.option != TrainingSummaryOption.MUSCLE_OVERVIEW) {
                    val inflatedView =
                        layoutInflater.inflate(R.layout.training_summary_list_card, binding.imageDataHolder, false)
                    val cardBinding = TrainingSummaryListCardBinding.bind(inflatedView)
                    cardBinding.labelView.text = item.title
                    cardBinding.valueView.text = item.value
                    cardBinding.root
                } else {
                    val inflatedView =
                        layoutInflater.inflate(R.layout.training_summary_muscle_card, binding.imageDataHolder, false)
                    val cardBinding = TrainingSummaryMuscleCardBinding.bind(inflatedView)
                    // The muscle figure is reset and tinted white before the front view is given
                    // the groups.
                    cardBinding.musclesView.reset()
                    cardBinding.musclesView.setColor(Color.WHITE)
                    cardBinding.musclesView.setInFront(muscleGroupItems)
                    cardBinding.root
                }
                rowView.addView(itemView)
            }
        }
    }

    override fun playCompletionAnimation() {
        binding.workoutCompleteView.showCompletionAnimation()
        // The completion animation is hidden 1100 ms after it starts, using a delayed post on the
        // `div` view.
        binding.div.postDelayed({ binding.workoutCompleteView.hideCompletionAnimation() }, 1_100)
    }

    override fun showFitpointsPromotion() {
        binding.workoutCompleteView.drawFitpointsPromotion { navigator.navigateToFitpointsSplash() }
    }

    override fun showFitpointsCard(amount: Int, animate: Boolean) {
        // Both the card and the promotion open the same splash screen when clicked.
        binding.workoutCompleteView.showFitpoints(amount, { navigator.navigateToFitpointsSplash() }, animate)
    }

    override fun showHeartRateGraph(heartRateList: List<HeartRate>) {
        // The callback opens the zone info sheet inside screenContainer.
        binding.workoutCompleteView.drawHeartRateTrackingGraph(heartRateList) {
            heartRateZoneInfoFragment.showBottomSheet(binding.screenContainer)
        }
    }

    override fun clearHeartRateCard() {
        binding.workoutCompleteView.clearHeartRateTrackingGraphCard()
    }

    override fun hideHeartRateGraph() {
        binding.workoutCompleteView.removeHeartRateTrackingGraphCard()
    }

    override fun hideProgress() {
        binding.workoutCompleteView.removeProgress()
    }

    override fun showProgressDiff(progressDiff: Int) {
        binding.workoutCompleteView.showProgress(progressDiff)
    }

    override fun showWorkoutProgress(progressItems: ArrayList<TrainingSummaryItem>) {
        binding.workoutCompleteView.drawWorkoutProgress(progressItems)
    }

    override fun showShareResultsButton() {
        // The button fades in over 200 ms here but is hidden at once by hideShareResultsButton.
        binding.shareResultsButton.fadeIn(200L)
    }

    override fun hideShareResultsButton() {
        binding.shareResultsButton.gone()
    }

    override fun showMapShareView() {
        showingGpsMap = true
        binding.changeImageButton.gone()
        binding.image.gone()
        binding.gpsShareMap.visible()

        // The marker toggle comes back only if the route had distance markers when
        // showCombinedImageAndGpsMap ran.
        if (!markerToggleHidden) {
            binding.mapMarkerToggleRoot.visible()
        }
    }

    /**
     * The photo mode hides the map and its marker toggle and shows the change image button, so the
     * share captures `image`.
     */
    override fun showImageOnly() {
        showingGpsMap = false
        binding.changeImageButton.visible()
        binding.mapMarkerToggleRoot.gone()
        binding.gpsShareMap.gone()
        binding.image.visible()
    }

    override fun finish() {
        super.finish()
        // The transition is overridden after super.finish so that every close, including the
        // cancel button, plays the custom animation.
        overridePendingTransition(R.anim.grow_and_fade_in, R.anim.shrink_and_fade_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only image picker request codes are handled here; all others go to the superclass. A
        // picker error is ignored.
        if (ImagePickerController.isImageRequestCode(requestCode)) {
            imagePickerController.onActivityResult(
                requestCode,
                resultCode,
                data,
                object : ImagePickerController.Listener {
                    override fun onImageReady(image: Bitmap) {
                        // The analytics event is logged before the chosen bitmap replaces the
                        // shown image.
                        presenter.analyticsInteractor.logEvent(AnalyticsEvent.ACTION_TRAINING_SHARE_IMAGE_CHANGE)
                        presenter.view.setImage(image)
                    }

                    override fun onImageError() {
                        // no-op
                    }
                }
            )
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun showShareDialog() {
        // Options come from a string array resource. The clicked entry is passed to the presenter,
        // and no third argument is given.
        dialogFactory.showList(
            ArrayList(listOf(*resources.getStringArray(R.array.training_summary_share_dialog_options))),
            { presenter.onShareOptionClicked(it) },
            null
        ).show()
    }

    /**
     * The end of the animation opens the share picker. Turning the muscle overview on selects or
     * adds its item, and turning it off only unselects it, so the item stays in the list.
     */
    private fun initListener() = object : SummaryView.SummaryViewListener {
        override fun onAnimationEnded() {
            showSharingSummary()
        }

        override fun onMuscleOverviewActivated() {
            addMuscleOverview(true)

            // updateStatisticIndicator runs right after this collapse and expands the options
            // again when there are more than six other items and fewer than six are selected.
            setShareOptionsExpanded(false)

            updateStatisticIndicator()
        }

        override fun onMuscleOverviewDeactivated() {
            items.find { it.option == TrainingSummaryOption.MUSCLE_OVERVIEW }?.run {
                isSelected = false
            }
            setShareOptionsExpanded(true)

            updateStatisticIndicator()
        }
    }

    /**
     * The position indexes the enum's values directly, so it must come from the slider's items,
     * which were built from that same enum.
     */
    private fun initSliderListener(): SliderView.OnClickListener {
        return object : SliderView.OnClickListener {
            override fun onItemClicked(position: Int) {
                presenter.changeBackground(TrainingSummaryPresenter.BackgroundOption.values()[position])
            }
        }
    }

    /**
     * A new muscle item goes in at index 0, so it becomes the first card in the grid's first row.
     * An existing item is selected whatever `isChecked` is; the flag only sets the state of a
     * newly created item.
     */
    private fun addMuscleOverview(isChecked: Boolean) {
        val found = items.find { it.option == TrainingSummaryOption.MUSCLE_OVERVIEW }
        if (found != null) {
            found.isSelected = true
        } else {
            items.add(
                0,
                TrainingSummaryItem(TrainingSummaryOption.MUSCLE_OVERVIEW, "", "", "", isChecked)
            )
        }
    }

    companion object {

        private const val EXTRA_SESSION_GUID = "extra_session_guid"
        private const val EXTRA_IMAGE_URL = "extra_image_url"
        private const val EXTRA_SKIP_ANIMATION = "extra_skip_animation"
        private const val EXTRA_HIDE_MUSCLES = "extra_hide_muscles"
        private const val EXTRA_SOURCE_SCREEN = "extra_source_screen"
        private const val FILE_PROVIDER_AUTHORITY = "velrato.android.virtuagym.pro.fitnessaction.fileprovider"
        /**
         * The most statistics that can be selected for sharing, not counting the muscle overview.
         */
        private const val SHARE_MAX_SIZE = 6

        /**
         * A 300 ms fade to full alpha. Callers set alpha to 0 and make the view visible first.
         */
        private fun fadeIn(view: View) {
            view.animate()
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
        }
    }
}
