package com.zalsabex.exchange.backup;

/**
 * The progress of one backup, as BackupContext keeps it by token.
 */
public class Progress {
}
