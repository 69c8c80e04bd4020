/*
 * Unit tests of RegexUtil's validators, each accepting one valid input and refusing inputs that
 * break a single rule: the first digit, the length, a letter, a missing part or a space.
 */
package com.solbetia.xcfd.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input rules that the sign-up, log-in, profile and bank-card forms check before they call the backend. */
public class RegexUtilTest {

    @Test
    public void phoneNumbersAreElevenDigitsStartingWithOne() {
        assertTrue(RegexUtil.isPhoneNumber("13800138000"));
        assertFalse(RegexUtil.isPhoneNumber("23800138000"));
        // Ten digits, one short.
        assertFalse(RegexUtil.isPhoneNumber("1380013800"));
        assertFalse(RegexUtil.isPhoneNumber("1380013800a"));
    }

    @Test
    public void emailsNeedAUserADomainAndATopLevelName() {
        assertTrue(RegexUtil.isEmail("trader.one@mail.example.com"));
        // A domain with no dot has no top-level name.
        assertFalse(RegexUtil.isEmail("trader@localhost"));
        assertFalse(RegexUtil.isEmail("@example.com"));
    }

    @Test
    public void verificationCodesAreSixDigits() {
        assertTrue(RegexUtil.isSixDigitCode("012345"));
        assertFalse(RegexUtil.isSixDigitCode("12345"));
        assertFalse(RegexUtil.isSixDigitCode("12345a"));
    }

    @Test
    public void userNamesMayNotLookLikeAPhoneNumber() {
        assertTrue(RegexUtil.isUsername("trader_01"));
        // Eleven digits starting with 1 read as a phone number, so they are refused as a user
        // name.
        assertFalse(RegexUtil.isUsername("13800138000"));
        assertFalse(RegexUtil.isUsername("bad name"));
    }

    @Test
    public void bankAccountsAreNineToTwentyNineDigitsNotStartingWithZero() {
        // Sixteen digits starting with 6, inside the 9 to 29 range.
        assertTrue(RegexUtil.isAccountNumber("6222020200112233"));
        assertFalse(RegexUtil.isAccountNumber("0222020200112233"));
        // Eight digits, below the minimum of nine.
        assertFalse(RegexUtil.isAccountNumber("62220202"));
    }
}
