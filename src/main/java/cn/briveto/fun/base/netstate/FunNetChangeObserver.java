/*
 * Observer base whose connect and disconnect callbacks do nothing until a subclass overrides them.
 */
package cn.briveto.fun.base.netstate;

public class FunNetChangeObserver {

    public void onConnect(FunNetWorkUtil.NetType type){

    }

    public void onDisConnect(){

    }

}
