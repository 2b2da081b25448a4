/*
 * Stand-in for android.support.v7.app.AlertDialog (appcompat), which the app names by its obfuscated
 * name "c", with "a" for its Builder. It hands on to the framework's android.app.AlertDialog.Builder.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class c {

    public static class a {
        private final AlertDialog.Builder builder;

        public a(Context context) {
            this.builder = new AlertDialog.Builder(context);
        }

        /** setCancelable(true) */
        public a a() {
            builder.setCancelable(true);
            return this;
        }

        /** setMessage */
        public a b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** setPositiveButton with the framework's "OK" */
        public a a(DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(android.R.string.ok, listener);
            return this;
        }

        /** setNegativeButton with the framework's "Cancel" */
        public a b(DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(android.R.string.cancel, listener);
            return this;
        }

        /** setOnCancelListener */
        public a a(DialogInterface.OnCancelListener listener) {
            builder.setOnCancelListener(listener);
            return this;
        }

        /** setView */
        public a a(View view) {
            builder.setView(view);
            return this;
        }

        /** create */
        public AlertDialog b() {
            return builder.create();
        }
    }
}
