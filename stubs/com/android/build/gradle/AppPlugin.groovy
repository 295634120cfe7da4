// Stand-in for the Android Gradle plugin's app plugin (not served here).
package com.android.build.gradle

class AppPlugin extends AndroidStub {
    AppPlugin() { super('applicationVariants') }
}
