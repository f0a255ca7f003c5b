/*
 * Suspension frame that AesSessionManager.ensureSession resumes through.
 */
package app.crypto.session;

import com.albelia.app.core.crypto.AesSessionManager;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * State frame for ensureSession; holds the manager, an object and the Mutex across suspension
 * points.
 */
public final class SessionManagerContinuationC extends ContinuationImpl {
    public Object result;
    public AesSessionManager L$0;
    public Object L$1;
    public kotlinx.coroutines.sync.Mutex L$2;
    public int label;
    public final AesSessionManager this$0;

    public SessionManagerContinuationC(AesSessionManager manager, ContinuationImpl completion) {
        super(completion);
        this.this$0 = manager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // On resumption, stores the value in result and sets label's sign bit, for example turning
        // 2 into 0x80000002. It then calls ensureSession again with this frame and a null
        // argument, and the state it needs stays in L$0 to L$2.
        return this.this$0.ensureSession((String)null, this);
    }
}
