/*
 * Holds the state of a suspended call made by a SuspendOwner and restarts that call on resumption.
 */
package app.ui.singletons;

import K3.d_2;

public final class SuspendContinuation extends M3.d_2 {
    public SuspendOwner owner;
    public String tag;
    public Object result;
    public int label;
    public final SuspendOwner owningLambda;

    public SuspendContinuation(SuspendOwner owningLambda, d_2 completion) {
        super(completion);
        this.owningLambda = owningLambda;
    }

    /**
     * Saves the result and sets the top bit of label before handing this continuation back to
     * process.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return this.owningLambda.process(null, this);
    }
}
