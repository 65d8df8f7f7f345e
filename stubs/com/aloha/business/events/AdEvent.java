// Stand-in for the com.aloha.business ad SDK's event, which no registry serves: an EventBus
// message that asks for an ad.
package com.aloha.business.events;

public class AdEvent {
}
