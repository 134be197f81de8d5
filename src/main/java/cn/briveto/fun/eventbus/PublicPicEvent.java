/*
 * Declares PublicPicEvent, a class with no fields or methods, so its instances carry no data.
 */
package cn.briveto.fun.eventbus;

public class PublicPicEvent {
}
