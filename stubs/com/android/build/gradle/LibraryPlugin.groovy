// Stand-in for the Android Gradle plugin's library plugin (not served here).
package com.android.build.gradle

class LibraryPlugin extends AndroidStub {
    LibraryPlugin() { super('libraryVariants') }
}
