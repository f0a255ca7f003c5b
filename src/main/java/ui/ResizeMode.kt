package ui

/** How the video fills its view: the whole picture (FIT), stretched (FILL) or cropped (ZOOM). */
enum class ResizeMode { FIT, FILL, ZOOM }
