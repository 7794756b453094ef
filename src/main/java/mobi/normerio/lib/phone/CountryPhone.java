/*
 * Holds a phone number as a two-character country code plus a number string, and compares, hashes
 * and orders instances by those two fields. compareTo ignores case but equals does not, so
 * "us"/"123" and "US"/"123" compare as 0 yet are not equal.
 */
package mobi.normerio.lib.phone;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * A platform-independent object to identify a phone number.
 * 
 */

public final class CountryPhone implements Serializable, Comparable {

  /** A 2-character country code. */
  public String             countryCode;

  /** The phone number in the country. */
  public String             number;

  private static volatile boolean enabled          = true;

  /**
   * Matches any single character that is not an ASCII digit 0-9.
   */
  private static final Pattern DIGITS_ONLY      = Pattern.compile("[^0-9]");

  /**
   * Leaves both fields null, so equals, hashCode and compareTo would throw on such an instance.
   */
  private CountryPhone() {
  }

  /**
   * Uses the specified phone number parameters.
   * 
   * 
   * @param countryCode
   *          a 2-letter country code
   * @param number
   *          a set of numbers
   */
  public CountryPhone(String countryCode, String number) {
    // Only the length is checked, so any two characters pass, and number may be null, which later
    // makes equals, hashCode and compareTo throw NullPointerException.
    if (countryCode == null || countryCode.length() != 2) {
      throw new IllegalArgumentException("Invalid countryCode:" + countryCode);
    }
    this.countryCode = countryCode;
    this.number = number;
  }

  /**
   * A convenience routine to clone this CountryPhone. Invokes copy().
   */
  @Override
  public Object clone() {
    return copy();
  }

  /**
   * Compares CountryPhones by comparing the country-code + number.
   */
  @Override
  public int compareTo(Object o) {
    // Throws ClassCastException when o is not a CountryPhone.
    return compareByFields((CountryPhone) o);
  }

  /**
   * Compares on the basis of individual properties in a consistent order, using
   * the value of each key in turn to make the comparison. So, comparison order is:
   * countryCode, number.
   */
  public int compareByFields(CountryPhone cp) {
    // Example: "de"/"123" against "DE"/"45" gives 0 here, so the numbers decide, and "123" sorts
    // first because the strings are compared character by character, not by numeric value.
    int code = this.countryCode.compareToIgnoreCase(cp.countryCode);
    if (code == 0) {
      return this.number.compareToIgnoreCase(cp.number);
    }
    return code;
  }

  /** Compares on the basis of the content of this object. */
  @Override
  public boolean equals(Object other) {
    if (other instanceof CountryPhone) {
      CountryPhone cp = (CountryPhone) other;
      // Case-sensitive, unlike compareByFields.
      return (this.countryCode.equals(cp.countryCode) && this.number.equals(cp.number));
    }
    return false;
  }

  /**
   * Return a sum of the hashCodes of the {@code countryCode} and {@code number}.
   */
  @Override
  public int hashCode() {
    // Equal objects have equal fields and so equal sums, which keeps hashCode consistent with
    // equals.
    int val = this.countryCode.hashCode();
    return val + this.number.hashCode();
  }

  /** Returns a new CountryPhone with the same properties as this one. */
  public CountryPhone copy() {
    // Goes through the validating constructor, so the country code is checked again.
    return new CountryPhone(this.countryCode, this.number);
  }

  /** Returns this object as a string. */
  @Override
  public String toString() {
    // For example "US"/"5551234" gives "US#5551234".
    return this.countryCode+"#"+this.number;
  }

}
