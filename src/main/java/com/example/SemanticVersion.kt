package com.example

/**
 * Represents a semantic version with three components: major, minor, and patch.
 * Ensures each component is within the range 0..255 and packs them into an integer.
 *
 * @property major The major version number.
 * @property minor The minor version number.
 * @property patch The patch version number.
 */
public class SemanticVersion(
    private val major: Int,
    private val minor: Int,
    private val patch: Int,
) : Comparable<SemanticVersion> {
    private val packed: Int = packVersion(major, minor, patch)

    private fun packVersion(
        major: Int,
        minor: Int,
        patch: Int,
    ): Int {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }
        // Each component takes one byte, so 1.2.3 packs to 0x010203 = 66051.
        return (major shl 16) + (minor shl 8) + patch
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SemanticVersion) return false
        // Equality uses only the packed value, which keeps it consistent with compareTo and
        // hashCode.
        return packed == other.packed
    }

    /**
     * Packed values lie in 0..16777215, so the subtraction cannot overflow. Ordering goes by
     * major, then minor, then patch.
     */
    override fun compareTo(other: SemanticVersion): Int = this.packed - other.packed

    override fun hashCode(): Int = packed

    override fun toString(): String = "$major.$minor.$patch"

    public companion object {
        /**
         * Default semantic version provided by [DefaultVersionProvider].
         */
        @JvmField
        public val DEFAULT: SemanticVersion = DefaultVersionProvider.get()
    }
}
