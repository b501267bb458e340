/*
 * Pairs a notification type's label with whether it is switched on; both are fixed at
 * construction, since the class has no setters.
 */
package gps.toanthangtracking.Entity;

public class NotificationType_Entity {
    private String NotificationType;
    private boolean Use;

    public NotificationType_Entity(String NotificationType, boolean Use) {
        this.NotificationType = NotificationType;
        this.Use = Use;
    }

    public String getNotificationType() {
        return NotificationType;
    }

    public boolean isUse() {
        return Use;
    }
}
