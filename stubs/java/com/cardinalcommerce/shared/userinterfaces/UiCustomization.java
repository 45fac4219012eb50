// Stand-in for Cardinal Commerce's 3-D Secure UI customization (not served by Maven Central).
package com.cardinalcommerce.shared.userinterfaces;

public class UiCustomization {
}
