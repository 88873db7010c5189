/*
 * Draws the full-screen fueling session view for three statuses, FILLING, STARTED and COMPLETED,
 * by matching model.statusValue against each status's string in three separate when blocks. A
 * rounded header card layers a flat fill, a waves layer driven by progressState, an optional
 * seasonal image and status-specific title content. Below it come the session info and a
 * status-specific body, while a column pinned to the bottom holds the cancel or close action. For
 * STARTED, a main-thread timer sets model.showWaiting after model.animationDurationMS so the
 * header switches to the waiting text. Any other status value shows only the shared parts.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session

import android.os.Handler
import android.os.Looper
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.common.WavesContent
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.model.Model
import io.drarino.common.network.entities.FuelingSessionStatus
import io.drarino.turbo.R

@Composable
fun SessionPositiveContent(
	model: SessionModel,
	headerHeight: Dp,
	progressState: State<Float>,
	onCancel: () -> Unit
) {
	// Fades the seasonal image in once progress reaches 1. If progress is already 1 on first
	// composition, the animation starts at its target and shows the image at full alpha at once.
	val ny2024Alpha by animateFloatAsState(targetValue = if (progressState.value >= 1f) 1f else 0f, label = "ny2024Alpha")

	// Font sizes and draw flags for the coffee banner texts, remembered so each shrink survives
	// recomposition. Each overflow multiplies the size by 0.9, so the title goes 18sp, 16.2sp,
	// 14.58sp and so on until it fits.
	var completedTitleFontSize by remember { mutableStateOf(18.sp) }
	var completedTitleDrawReady by remember { mutableStateOf(false) }
	var completedSubtitleFontSize by remember { mutableStateOf(14.sp) }
	var completedSubtitleDrawReady by remember { mutableStateOf(false) }

	when (model.statusValue) {
		FuelingSessionStatus.STARTED.string -> {
			// Keyed on Unit and placed inside the STARTED branch, this effect runs once per entry
			// into STARTED. Leaving that status disposes it and removes the pending runnable, so
			// showWaiting is not set after the status has moved on. Re-entering STARTED starts a
			// new timer.
			DisposableEffect(Unit) {
				val mainHandler = Handler(Looper.getMainLooper())
				// runs once the progress animation has finished
				val runnable = Runnable { model.showWaiting = true }
				mainHandler.postDelayed(runnable, model.animationDurationMS.toLong())

				onDispose {
					mainHandler.removeCallbacks(runnable)
				}
			}
		}
	}

	// The root box has an empty click handler and a white background under all content.
	Box(modifier = Modifier
		.fillMaxSize()
		.background(Color.White)
		.clickModified {}
	) {
		// systemBarsPadding consumes the navigation bar insets, so the navigationBarsPadding after
		// it adds no further space.
		Column(
			modifier = Modifier
				.systemBarsPadding()
				.navigationBarsPadding()
				.fillMaxSize(),
			horizontalAlignment = Alignment.CenterHorizontally,
		) {
			Spacer(modifier = Modifier.height(18.dp))

			// The clip applies to everything drawn inside, so the waves and images are cut to the
			// 20dp rounded corners. The children are drawn in order, each later one above the
			// earlier.
			Box(
				modifier = Modifier
					.padding(horizontal = 16.dp)
					.fillMaxWidth()
					.height(headerHeight)
					.clip(RoundedCornerShape(20.dp))
			) {
				Box(modifier = Modifier
					.fillMaxSize()
					.background(ConstantsColors.DIGITAL_INFO)
				)

				// The waves are composed only once progress is above 0. At 0 only the flat
				// DIGITAL_INFO fill shows.
				if (progressState.value > 0f) {
					WavesContent(Modifier
						.fillMaxWidth()
						.height(headerHeight), progressState.value, headerHeight)
				}

				// Requires both full progress and the isNY2024 preference, so the image never
				// shows during filling.
				if (progressState.value >= 1f && Model.shared.preferences.isNY2024) {
					Image(painter = painterResource(id = R.drawable.img_ny2024_fueling), contentDescription = null, modifier = Modifier
						.fillMaxSize()
						.alpha(ny2024Alpha), contentScale = ContentScale.Crop)
				}

				when (model.statusValue) {
					FuelingSessionStatus.FILLING.string -> {

						// A resource id of 0 or less is treated as no icon, and the image is
						// skipped. The same check guards the close and done icons below.
						if (model.gunIconResId > 0) {
							Image(painter = painterResource(id = model.gunIconResId), contentDescription = null, modifier =  Modifier
								.height(headerHeight)
								.fillMaxWidth(), contentScale = ContentScale.FillWidth)
						}

						Text(modifier = Modifier
							.align(Alignment.BottomCenter)
							.fillMaxWidth()
							.padding(bottom = 24.dp), text = model.positiveTitleText, color = ConstantsColors.LIFTED_BLUE, fontSize = 24.sp, textAlign = TextAlign.Center, fontWeight = FontWeight.Black)
					}

					FuelingSessionStatus.STARTED.string -> {
						Row(modifier = Modifier
							.align(Alignment.BottomCenter)
							.padding(bottom = 24.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {

							// Shows positiveTitleText until the timer above sets showWaiting, then
							// positiveWaitingText.
							if (model.showWaiting == false) {
								Text(text = model.positiveTitleText, color = Color.White, fontSize = 24.sp, textAlign = TextAlign.Center, fontWeight = FontWeight.Black)
							} else {
								Text(text = model.positiveWaitingText, color = Color.White, fontSize = 24.sp, textAlign = TextAlign.Center, fontWeight = FontWeight.Black)
							}
						}
					}

					FuelingSessionStatus.COMPLETED.string -> {

						if (model.closeIconResId > 0) {
							// The header close icon uses PopToRootAction, while the bottom close
							// button uses PopToRootAltAction.
							Box(modifier = Modifier.align(Alignment.TopEnd).clickModified(onClick = PopToRootAction)) {
								Image(painter = painterResource(id = model.closeIconResId), contentDescription = null, modifier = Modifier.padding(16.dp))
							}
						}

						Row(modifier = Modifier
							.align(Alignment.BottomCenter)
							.padding(bottom = 24.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {

							if (model.doneIconResId > 0) {
								Image(painter = painterResource(id = model.doneIconResId), contentDescription = null)

								Spacer(modifier = Modifier.width(5.dp))
							}

							Text(text = model.positiveTitleText, color = Color.White, fontSize = 24.sp, textAlign = TextAlign.Center, fontWeight = FontWeight.Black)
						}

						// Aligned to the centre of the card, so the 80sp amount sits independently
						// of the title row at the bottom.
						Text(modifier = Modifier.align(Alignment.Center), text = model.completedAmountText, color = Color.White, fontSize = 80.sp, textAlign = TextAlign.Center, fontWeight = FontWeight.Black)
					}
				}
			}


			Spacer(modifier = Modifier.height(12.dp))

			SessionInfoContent(modifier = Modifier
				.padding(horizontal = 16.dp)
				.fillMaxWidth(), model = model)

			when (model.statusValue) {
				FuelingSessionStatus.FILLING.string -> {
					Spacer(modifier = Modifier.height(62.dp))

					Column(
						modifier = Modifier
							.padding(horizontal = 16.dp)
							.fillMaxWidth(),
						horizontalAlignment = Alignment.Start) {

						Text(modifier = Modifier.fillMaxWidth(), text = model.fillingTitleText, color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)

						Spacer(modifier = Modifier.height(8.dp))

						Text(modifier = Modifier.fillMaxWidth(), text = model.fillingSubtitleText, color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Normal, textAlign = TextAlign.Center)
					}
				}

				FuelingSessionStatus.STARTED.string -> {

					// The coffee banner is shown only when the promo flag is set. Otherwise a
					// fixed 40dp spacer takes its place before SessionCoffeeContent.
					if (model.isCoffeePromoActive) {
						// coffee
						Box(
							modifier = Modifier
								.padding(horizontal = 15.dp, vertical = 12.dp)
								.fillMaxWidth()
								.height(66.dp)
								.clip(shape = RoundedCornerShape(10.dp))
						) {

							Image(
								modifier = Modifier.fillMaxSize(),
								painter = painterResource(id = R.drawable.ic_promo_coffee_background),
								contentDescription = null,
								contentScale = ContentScale.FillBounds
							)

							Image(
								modifier = Modifier
									.align(Alignment.TopStart)
									.fillMaxHeight()
									.width(94.dp),
								painter = painterResource(id = R.drawable.ic_promo_coffee_cup),
								contentDescription = null,
								contentScale = ContentScale.FillBounds
							)

							Column(
								modifier = Modifier
									.align(Alignment.Center)
									.fillMaxWidth()
									.padding(start = 112.dp, end = 13.dp),
								horizontalAlignment = Alignment.Start
							) {

								// Title text for the banner, auto-shrunk to fit one line.
								Text(
									text = model.coffeeBannerTitle,
									color = Color.White,
									fontWeight = FontWeight.Medium,
									textAlign = TextAlign.Start,
									maxLines = 1,
									fontSize = completedTitleFontSize,
									modifier = Modifier
										.fillMaxWidth()
										.drawWithContent {
											// Skips drawing until a layout fits, so oversized
											// intermediate sizes are never seen on screen.
											if (completedTitleDrawReady) {
												drawContent()
											}
										},
									onTextLayout = { result ->
										if (result.didOverflowHeight) {
											completedTitleFontSize = completedTitleFontSize * 0.9
										} else {
											completedTitleDrawReady = true
										}
									}
								)

								Spacer(modifier = Modifier.height(4.dp))

								// The subtitle comes from the localization key and uses the same
								// shrink-until-fits loop. It has its own size and flag, so it
								// shrinks separately from the title.
								Text(
									text = Model.shared.localizationService.localizeTextKey("coffee_sessionBanner_subtitle"),
									color = Color.White,
									fontWeight = FontWeight.Normal,
									textAlign = TextAlign.Start,
									maxLines = 1,
									fontSize = completedSubtitleFontSize,
									modifier = Modifier
										.fillMaxWidth()
										.drawWithContent {
											if (completedSubtitleDrawReady) {
												drawContent()
											}
										},
									onTextLayout = { result ->
										if (result.didOverflowHeight) {
											completedSubtitleFontSize = completedSubtitleFontSize * 0.9
										} else {
											completedSubtitleDrawReady = true
										}
									}
								)
							}
						}
					} else {
						Spacer(modifier = Modifier.height(40.dp))
					}


					// Composed for STARTED whether or not the coffee promo banner is shown.
					SessionCoffeeContent(model)

				}

				FuelingSessionStatus.COMPLETED.string -> {
					Spacer(modifier = Modifier.height(30.dp))

					// The completed section gets its own model, taken from model.completedModel.
					SessionCompletedContent(model = model.completedModel)

				}
			}
		}

		// Aligned to the bottom of the root Box, this column overlays the main column rather than
		// following it. Tall body content can therefore sit beneath these actions.
		// navigationBarsPadding keeps the actions above the navigation bar.
		Column(
			modifier = Modifier
				.navigationBarsPadding()
				.align(Alignment.BottomCenter)
				.fillMaxWidth()
		) {
			when (model.statusValue) {
				FuelingSessionStatus.FILLING.string -> {

					// The whole 50dp-high, full-width row is the tap target for cancelling, not
					// just the text.
					Box(
						modifier = Modifier
							.height(50.dp)
							.fillMaxWidth()
							.clickModified { onCancel() }) {

						// Cancel Session
						Text(modifier = Modifier.align(Alignment.Center), text = model.submitCancelText, color = ConstantsColors.ERROR, fontSize = 16.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
					}

					Spacer(modifier = Modifier.height(15.dp))
				}

				FuelingSessionStatus.STARTED.string -> {
					// STARTED shows startedMessageText above the same cancel row used for FILLING.
					Text(modifier = Modifier
						.fillMaxWidth()
						.padding(horizontal = 15.dp), text = model.startedMessageText, color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)

					Spacer(modifier = Modifier.height(4.dp))

					// cancel session
					Box(
						modifier = Modifier
							.height(50.dp)
							.fillMaxWidth()
							.clickModified { onCancel() }) {

						Text(modifier = Modifier.align(Alignment.Center), text = model.submitCancelText, color = ConstantsColors.ERROR, fontSize = 16.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
					}

					Spacer(modifier = Modifier.height(15.dp))
				}

				FuelingSessionStatus.COMPLETED.string -> {
					// The close button is always enabled and never shows loading.
					CustomButton(modifier =  Modifier
						.padding(horizontal = 15.dp)
						.fillMaxWidth(), text = model.closeText, isEnabled = true, isLoading = false, onClick = PopToRootAltAction)

					Spacer(modifier = Modifier.height(15.dp))
				}
			}
		}


		// Drawn last inside the root Box, so the debug overlay sits above everything at the top
		// centre. Choosing an entry from debugStatusList passes it to model.onSwitchStatus.
		if (model.showDebug) {

			SessionDebugContent(Modifier.statusBarsPadding().align(Alignment.TopCenter), model.debugStatusList, { model.onSwitchStatus(it) })
		}
	}


}
