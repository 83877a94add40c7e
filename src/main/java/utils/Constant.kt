/*
 * Holds one compile-time string constant, an image URL.
 */
package utils

object Constant {
    /**
     * As a const val, this is inlined wherever it is used.
     */
    const val NoThumbnail = "https://i0.wp.com/boingboing.net/wp-content/uploads/2018/07/Youtube-Fake-News-1.jpg"
}
