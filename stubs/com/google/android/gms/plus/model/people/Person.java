// Stand-in: a Google+ profile, handed along with the account; the app reads none of its fields.
package com.google.android.gms.plus.model.people;

public interface Person {
}
