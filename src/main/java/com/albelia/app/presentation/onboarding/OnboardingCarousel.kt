/*
 * Shows a four-page horizontal carousel of feature cards on first run and reports completion
 * through a single callback. One pager state drives the whole screen. Its current page decides
 * whether Skip is visible, which indicator dot is highlighted, and whether the bottom button moves
 * forward or finishes. Next scrolls the pager from a coroutine in a remembered scope, so page
 * changes animate. Skip and Get Started both call onFinish directly.
 */
package com.albelia.app.presentation.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.SmartDisplay
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import theme.AppColors

/**
 * A plain holder for one page's icon, heading and body text. It is private, so the set of pages is
 * fixed inside this file.
 */
private class OnboardingPage(val icon: ImageVector, val title: String, val text: String)

/**
 * This list is the only source of the page count. The pager, the indicator dots and the last-page
 * check all read its size, so adding an entry adds a page and a dot and moves Get Started to the
 * new last page.
 */
private val pages = listOf(
    OnboardingPage(Icons.Filled.LiveTv, "Live TV & Events", "Watch live channels and follow events as they happen."),
    OnboardingPage(Icons.Filled.Movie, "Movies, Series & Shorts", "Stream films, series and short dramas, and pick up where you left off."),
    OnboardingPage(Icons.Filled.MusicNote, "Music & Radio", "Play music, tune in to radio stations and record your favourite shows."),
    OnboardingPage(Icons.Filled.SmartDisplay, "YouTube & More", "Watch YouTube, save WhatsApp statuses and download for offline viewing."),
)

/** First-run carousel; Skip or Get Started calls [onFinish]. */
@Composable
fun OnboardingCarousel(onFinish: () -> Unit) {
    /**
     * The page count is passed as a lambda that reads pages.size. With four pages the valid
     * indexes are 0 to 3.
     */
    val pagerState = rememberPagerState(pageCount = { pages.size })
    val scope = rememberCoroutineScope()
    /**
     * This is recomputed on each recomposition from currentPage. With four pages it is true only
     * at index 3, where Skip hides and the button reads Get Started.
     */
    val isLast = pagerState.currentPage == pages.lastIndex
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(24.dp),
    ) {
        // Skip sits at the right end of a full-width row above the pager.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
            if (!isLast) {
                // Skip ends onboarding at once from any page except the last, without scrolling
                // through the remaining pages.
                TextButton(onClick = onFinish) { Text("Skip", color = AppColors.TextMuted) }
            }
        }
        // weight(1f) gives the pager all the height left after the Skip row, the dots and the
        // button, which keeps those pinned at the top and bottom.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f)) { index ->
            val page = pages[index]
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // contentDescription is null, so screen readers skip the icon; the title and text
                // below carry the meaning.
                Icon(page.icon, contentDescription = null, tint = AppColors.Accent, modifier = Modifier.size(96.dp))
                Text(
                    page.title,
                    color = AppColors.TextPrimary,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Text(
                    page.text,
                    color = AppColors.TextSecondary,
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        ) {
            // Draws one 8 dp dot per page. The dot whose index equals currentPage takes the accent
            // colour, so it follows swipes as well as Next taps.
            pages.indices.forEach { i ->
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .background(
                            if (i == pagerState.currentPage) AppColors.Accent else AppColors.TextMuted,
                            CircleShape,
                        ),
                )
            }
        }
        // animateScrollToPage suspends, so it runs in the remembered scope rather than directly in
        // onClick. For example, on page 1 a tap scrolls to page 2, and on page 3 it calls
        // onFinish. currentPage + 1 never passes lastIndex because the last page takes the finish
        // branch.
        Button(
            onClick = {
                if (isLast) onFinish()
                else scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = AppColors.Accent),
        ) {
            // The label follows the same isLast check as the click handler, so the text and the
            // action always match.
            Text(if (isLast) "Get Started" else "Next", color = AppColors.ButtonText, fontWeight = FontWeight.Bold)
        }
    }
}
