package tai.toupinno.vedioedit.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class MathUtils {
    private MathUtils() {
    }

    /** dividend / divisor rounded half up to scale decimals, e.g. div(128, 255, 1) = 0.5. */
    public static double div(int dividend, int divisor, int scale) {
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
