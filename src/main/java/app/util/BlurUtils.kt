package app.util

import android.graphics.Bitmap

object BlurUtils {

    /**
     * Scales the bitmap by scale, then box-blurs it radius pixels each way, rows then columns.
     */
    @JvmStatic
    fun blur(bitmap: Bitmap, scale: Float, radius: Int): Bitmap {
        // At least 1 pixel each way: width 10 at scale 0.04 rounds to 0 and becomes 1.
        val width = Math.max(1, Math.round(bitmap.width * scale))
        val height = Math.max(1, Math.round(bitmap.height * scale))
        val pixels = IntArray(width * height)
        Bitmap.createScaledBitmap(bitmap, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height)
        // Rows first with pixels 1 apart; the next pass runs down columns with pixels width apart.
        blurLines(pixels, width, height, 1, width, radius)
        blurLines(pixels, height, width, width, 1, radius)
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    // Averages each pixel of every line over the pixels at most radius away on that line; step is
    // the distance between pixels of a line, lineStep between the starts of lines.
    private fun blurLines(pixels: IntArray, length: Int, lines: Int, step: Int, lineStep: Int, radius: Int) {
        // Prefix sums per channel; index 0 stays 0, so a window's sum is sums[to + 1] -
        // sums[from].
        val sums = Array(4) { IntArray(length + 1) }
        for (line in 0 until lines) {
            val start = line * lineStep
            for (i in 0 until length) {
                val p = pixels[start + i * step]
                // Channel c takes bits 24 - 8c: alpha, red, green, blue.
                for (c in 0..3) sums[c][i + 1] = sums[c][i] + (p ushr (24 - c * 8) and 0xFF)
            }
            for (i in 0 until length) {
                // The window is cut at the ends and averages only what it holds: radius 2 at i = 0
                // averages 3 pixels.
                val from = Math.max(0, i - radius)
                val to = Math.min(length - 1, i + radius)
                var p = 0
                for (c in 0..3) p = p or ((sums[c][to + 1] - sums[c][from]) / (to - from + 1) shl (24 - c * 8))
                pixels[start + i * step] = p
            }
        }
    }
}
