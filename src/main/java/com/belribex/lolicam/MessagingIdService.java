/*
 * Declares a Firebase instance-ID service that keeps the library's default behaviour.
 */
package com.belribex.lolicam;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MessagingIdService extends FirebaseInstanceIdService {
}
