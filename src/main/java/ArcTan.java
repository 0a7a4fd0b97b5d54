/**
 * Arctangent by argument reduction: odd symmetry maps input to non-negative values, then one of
 * three ranges feeds a shared rational approximation on a small argument.
 */
public class ArcTan
{
  private static double atanCore(double x)
  {
    double xx = x * x;
    return (((((xx * 16.15364129822302D + 268.42548195503974D) * xx + 1153.029351540485D) * xx + 1780.406316433197D) * xx + 896.7859740366387D) / (((((xx + 58.95697050844462D) * xx + 536.2653740312153D) * xx + 1666.7838148816338D) * xx + 2079.33497444541D) * xx + 896.7859740366387D)) * x;
  }
  
  private static double atanReduced(double x)
  {
    // Below tan(pi/8) the argument is already small; above tan(3pi/8) the identity atan(x) = pi/2
    // - atan(1/x) applies.
    if (x < 0.41421356237309503D) {
      return atanCore(x);
    }
    if (x > 2.414213562373095D) {
      return 1.5707963267948966D - atanCore(1.0D / x);
    }
    // The middle range uses atan(x) = pi/4 + atan((x-1)/(x+1)), which keeps the core argument
    // small.
    return 0.7853981633974483D + atanCore((x - 1.0D) / (x + 1.0D));
  }
  
  public static double atan(double x)
  {
    if (x > 0.0D) {
      return atanReduced(x);
    }
    return -atanReduced(-x);
  }
}
