/*
 * Process-wide static registry in which register appends observers to a shared, unsynchronized
 * LinkedList, keeping duplicates and the order of registration.
 */
package app.friends.registry;

import java.util.LinkedList;

public class ObserverRegistry {

    public static LinkedList<Observer> observers =new LinkedList<>();
    public static LinkedList<Object> pending=new LinkedList<>();

    public interface Observer {

    }



    public static void register(Observer observer) {
        observers.add(observer);
    }



}
