package com.galnovio.wonderfie.member.social.login;

/**
 * Plain stand-in for a provider sign-in whose SDK can't be had; signing out of it is a no-op.
 */
public class QqLogin {
}
