/*
 * Thread that VaultActivityHandler starts, passing itself, after storing a purchase's details.
 */
package app.vault.callbacks;

public class PurchaseVerifyThread extends Thread {
    public final VaultActivityHandler handler;
    
    public PurchaseVerifyThread(VaultActivityHandler handler) {
        this.handler = handler;
    }
    
    @Override
    public void run() {
    }
}
