/*
 * Holds the chase switch that ChasePlugin reads; it defaults to true.
 */
package top.weldenix.chase.plugin

/**
 * The chase extension
 */
class ChaseExtension {
    /**
     * Whether it is enabled
     */
    def enabled = true

    void setEnabled(boolean enabled) {
        this.enabled = enabled
    }
}
