/*
 * Shows one message card at a time that slides in from the right and slides back out to the right.
 * showMessage writes Compose state that Content reads. Content animates the horizontal offset
 * toward 0 or the container width, and it marks the card hidden once the card has fully left the
 * screen. A request made while a card is on screen is stored in onHidden and runs after the
 * slide-out, so only the latest deferred request survives. Types with a delaySec start an RxJava
 * timer that hides the card on its own.
 */
package io.drarino.common.compose.common

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class MessageControl {

    /**
     * Holds a deferred showMessage call. Content invokes it on every composition while the card is
     * off screen, until showMessage resets it.
     */
    private var onHidden: (() -> Unit)? = null
    private var privateOnTap: () -> Unit = {}
    private var privateType: MessageType? = null
    /**
     * 0 means no icon; Content draws the Image only for ids above 0.
     */
    private var privateIconResId by mutableIntStateOf(0)
    private var privateMessage by mutableStateOf("")
    private var privateBorder by mutableStateOf(Color.White)
    /**
     * isVisible is the requested target position. isHidden is set only by Content from the
     * animated offset, and it starts true so the first request shows at once.
     */
    private var isVisible by mutableStateOf(false)
    private var isHidden by mutableStateOf(true)
    /**
     * Holds at most one auto-hide timer; it is cleared before each new timer and on every hide.
     */
    private var disposeBag = CompositeDisposable()

    /**
     * Lifts the card upward; Content animates its negation as the y offset.
     */
    var bottomOffset by mutableStateOf(0.dp)
    val type: MessageType?
        get() = privateType

    /**
     * Leaves the text and icon in place, so the card keeps its content while it slides out.
     */
    fun hideMessage() {
        disposeBag.clear()
        isVisible = false
    }

    fun showMessage(
        iconResId: Int = 0,
        message: String,
        border: Color = Color.White,
        type: MessageType = MessageType.COMMON,
        onShow: (() -> Unit)? = null,
        onTap: () -> Unit
    ) {
        if (isHidden) {
            // Cleared first so that Content stops replaying the deferred call once this message is
            // shown.
            onHidden = null
            privateOnTap = onTap
            privateIconResId = iconResId
            privateMessage = message
            privateBorder = border
            isVisible = true
            privateType = type
            bottomOffset = 0.dp
            onShow?.invoke()
            // For example, a delaySec of 3 hides the card after 3 seconds. The error path also
            // hides it, so a failed timer never leaves the card stuck on screen.
            type.delaySec?.let { delaySec ->
                disposeBag.clear()
                disposeBag.add(
                    Observable.timer(delaySec.toLong(), TimeUnit.SECONDS)
                        .subscribe({ hideMessage() }, { hideMessage() })
                )
            }
        } else {
            // Show this message once the current one has slid out
            onHidden = {
                showMessage(
                    iconResId = iconResId,
                    message = message,
                    border = border,
                    type = type,
                    onShow = onShow,
                    onTap = onTap
                )
            }
            // Starts the slide-out. If one is already running, this only replaces the pending
            // message.
            isVisible = false
        }
    }

    @Composable
    fun Content() {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // With a 360dp-wide container, a hidden card rests at x = 360dp, just past the right
            // edge.
            val offsetX by animateDpAsState(
                targetValue = if (isVisible)
                    0.dp
                else
                    this@BoxWithConstraints.maxWidth,
                label = "offsetX"
            )
            // Negated so that a positive bottomOffset moves the card up.
            val offsetY by animateDpAsState(
                targetValue = -bottomOffset,
                label = "offsetY"
            )
            // Fully slid off screen: mark hidden and run any pending message
            if (offsetX >= maxWidth) {
                isHidden = true
                // Calling showMessage here sets isVisible back to true, which starts the next
                // slide-in.
                onHidden?.invoke()
            } else
                isHidden = false
            // COMMON cards sit at the bottom. Every other type, and the null type before the first
            // message, sits at the top.
            val modifier = (if (privateType == MessageType.COMMON)
                Modifier
                    .systemBarsPadding()
                    .navigationBarsPadding()
                    .align(Alignment.BottomCenter)
                    .padding(15.dp)
                    .fillMaxWidth()
            else
                Modifier
                    .systemBarsPadding()
                    .navigationBarsPadding()
                    .align(Alignment.TopCenter)
                    .padding(15.dp)
                    .fillMaxWidth())
                .offset(x = offsetX, y = offsetY)
            Box(
                modifier = modifier
                    .shadow(
                        elevation = 11.dp,
                        shape = RoundedCornerShape(20.dp)
                    )
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(20.dp)
                    )
                    .border(
                        width = 2.dp,
                        color = privateBorder,
                        shape = RoundedCornerShape(20.dp)
                    )
                    .clickModified { privateOnTap() }
            ) {
                // The icon takes 15dp of padding plus 36dp, so it ends at 51dp from the left.
                if (privateIconResId > 0) {
                    Image(
                        painter = painterResource(privateIconResId),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(15.dp)
                            .size(36.dp)
                    )
                }
                // A start padding of 61dp leaves a 10dp gap after the icon's 51dp; without an
                // icon, the text uses the same 15dp inset as the other edges.
                Text(
                    text = privateMessage,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(vertical = 15.dp)
                        .padding(end = 15.dp)
                        .padding(start = if (privateIconResId > 0) 61.dp else 15.dp)
                        .fillMaxWidth(),
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Start
                )
            }
        }
    }

}
