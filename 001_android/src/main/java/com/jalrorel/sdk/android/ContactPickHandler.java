package com.jalrorel.sdk.android;

/** Fills a phone number field from the contact list. */
final class ContactPickHandler
{
    final Cache2 form;

    ContactPickHandler(final Cache2 form) {
        this.form = form;
    }
}
