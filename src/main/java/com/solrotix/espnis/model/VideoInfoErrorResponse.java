/*
 * Carries no data; being posted on the EventBus signals a failed lookup.
 */
package com.solrotix.espnis.model;

public class VideoInfoErrorResponse {
}
