-- The sequence table that SequenceFactory.getInstance uses.
create table if not exists skin_sequences (
    sequence_name varchar(64) not null primary key,
    sequence_value bigint not null default 0
);
