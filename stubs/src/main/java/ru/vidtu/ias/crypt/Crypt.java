// Stand-in for IAS's encryption of stored sign-in data. The stand-in's sign-in gives no refresh token to protect,
// so it has no members.
package ru.vidtu.ias.crypt;

public interface Crypt {
}
