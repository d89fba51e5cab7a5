package com.tp.inappbilling.billing;

import r.y.d.g_2;
import r.y.d.l_2;

/**
 * Closed set of subscription flow states; the private constructor keeps subclasses inside this
 * file.
 */
public abstract class SubscriptionState {
    private SubscriptionState() {
    }
    
    public SubscriptionState(g_2 marker) {
        this();
    }
    
    public static final class Done extends SubscriptionState {
        public Done() {
            super(null);
        }
    }
    
    public static final class Failed extends SubscriptionState {
        /**
         * The throwable is null-checked but not kept, so callers cannot read the cause back.
         */
        public Failed(Throwable e) {
            super(null);
            l_2.e(e, "e");
        }
    }
    
    public static final class Loading extends SubscriptionState {
        public Loading() {
            super(null);
        }
    }
    
    public static final class Email extends SubscriptionState {
        private final String email;
        public Email(String email) {
            super(null);
            // Email is required non-null; the other states carry no data.
            l_2.e(email, "email");
            this.email = email;
        }
        
        public final String getEmail() {
            return email;
        }
    }
    
    public static final class Idle extends SubscriptionState {
        public Idle() {
            super(null);
        }
    }
    public static final class Unsubscribed extends SubscriptionState {
        public Unsubscribed() {
            super(null);
        }
    }
}
