package com.zallavik.turtlefunski;

/**
 * GCM (Google Cloud Messaging) intent service.
 */
public class GCMIntentService extends com.zallavik.adragine.GCMIntentService {
}
