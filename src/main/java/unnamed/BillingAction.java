/*
 * Lists seven billing actions as bare constants with no extra data.
 */
package unnamed;

public enum BillingAction
{
    CANCEL, 
    RESTORE, 
    PAUSE, 
    RESUME, 
    FIX_PAYMENT, 
    CONFIRM_PRICE_CHANGE, 
    CONFIRM_PRICE_STEP_UP;
}
