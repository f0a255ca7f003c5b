package com.albelia.app.data.dto

import org.schabi.newpipe.extractor.Page

/**
 * Comentário individual. Pode conter replies já carregadas
 * e a página ({@code repliesPage}) para buscar mais.
 */
data class YoutubeComment(
    val id: String,
    val author: String,
    val authorThumbnail: String,
    val text: String,
    val likeCount: Int,
    val publishedTime: String,
    val replyCount: Int,
    val isPinned: Boolean,
    val isHeartedByCreator: Boolean = false,
    val repliesPage: Page? = null,
    val replies: List<YoutubeComment> = emptyList()
)
