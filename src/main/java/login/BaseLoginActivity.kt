package login

import androidx.activity.ComponentActivity

/** The base of the web sign-in activities. */
abstract class BaseLoginActivity : ComponentActivity()
