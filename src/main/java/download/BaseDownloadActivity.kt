package download

import androidx.activity.ComponentActivity

/** Base of the standalone downloads activity. */
abstract class BaseDownloadActivity : ComponentActivity()
